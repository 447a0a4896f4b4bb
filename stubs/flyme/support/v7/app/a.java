package flyme.support.v7.app;

import android.content.Context;

/** Stands in for the maker's UI library: an alert dialog whose builder comes from a(context, theme). */
public class a extends AlertDialog {
    protected a(Context context, int theme) {
        super(context, theme);
    }

    public static Builder a(Context context, int theme) {
        return new Builder(context, theme);
    }

    /** Padding around the dialog's content, in pixels. */
    public void a(int left, int top, int right, int bottom) {
        getWindow().getDecorView().setPadding(left, top, right, bottom);
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected AlertDialog newDialog(Context context, int theme) {
            return new a(context, theme);
        }

        @Override
        public a create() {
            return (a) super.create();
        }
    }
}
