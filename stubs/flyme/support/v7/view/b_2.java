package flyme.support.v7.view;

/** Stands in for the maker's UI library: holds the listener type its action mode (g) takes. */
public class b_2 {
    public interface a_2 {
        boolean a();
    }
}
