package flyme.support.v7.widget;

import android.content.Context;

/** Stands in for the maker's UI library: its LinearLayoutManager, the support library's one. */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context) {
        super(context);
    }
}
