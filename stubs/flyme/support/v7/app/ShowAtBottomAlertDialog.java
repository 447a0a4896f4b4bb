package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Stands in for the maker's UI library: an alert dialog that sits at the bottom of the screen. */
public class ShowAtBottomAlertDialog extends AlertDialog {
    protected ShowAtBottomAlertDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        /**
         * A list of items, each in its colour (colors may be null); with cancel, a Cancel button
         * under it.
         */
        public Builder b(CharSequence[] items, DialogInterface.OnClickListener listener, boolean cancel, final ColorStateList[] colors) {
            setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    if (colors != null && position < colors.length && colors[position] != null) {
                        view.setTextColor(colors[position]);
                    }
                    return view;
                }
            }, listener);
            if (cancel) {
                setNegativeButton(android.R.string.cancel, null);
            }
            return this;
        }

        @Override
        protected AlertDialog newDialog(Context context, int theme) {
            return new ShowAtBottomAlertDialog(context, theme);
        }

        @Override
        public ShowAtBottomAlertDialog create() {
            return (ShowAtBottomAlertDialog) super.create();
        }
    }
}
