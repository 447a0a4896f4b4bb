package flyme.support.v7.app;

/**
 * Stands in for the maker's UI library: its activity base, the support library's
 * AppCompatActivity (so it needs an AppCompat theme), whose action bar is this library's type.
 */
public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
    private ActionBar actionBar;

    @Override
    public ActionBar getSupportActionBar() {
        android.support.v7.app.ActionBar bar = super.getSupportActionBar();
        if (bar == null) {
            return null;
        }
        if (actionBar == null || actionBar.bar != bar) {
            actionBar = new ActionBar(bar);
        }
        return actionBar;
    }
}
