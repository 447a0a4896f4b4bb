package flyme.support.v7.widget;

/** Stands in for the maker's UI library: its item animator for a given list. */
public class u extends android.support.v7.widget.DefaultItemAnimator {
    public u(android.support.v7.widget.RecyclerView recyclerView) {
    }
}
