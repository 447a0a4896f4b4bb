package flyme.support.v7.widget;

/** Stands in for the maker's UI library: its snap helper (one item settles at the centre). */
public class l extends android.support.v7.widget.LinearSnapHelper {
}
