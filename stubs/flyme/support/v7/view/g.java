package flyme.support.v7.view;

import android.view.ActionMode;

/**
 * Stands in for the maker's UI library: its own kind of action mode, which takes a b_2.a_2
 * listener. The action modes here are the platform's, so code that looks for this type finds none.
 */
public abstract class g extends ActionMode {
    public abstract void a(b_2.a_2 listener);
}
