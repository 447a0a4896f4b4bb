package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stands in for the maker's UI library: its alert dialog, the support library's AlertDialog. The
 * Builder keeps what it is given and sets it on the dialog in create(). A list (items, adapter or
 * single choice) is shown in a ListView of its own as the dialog's view: a tap reports the
 * position to the listener and, except for single choice, closes the dialog.
 */
public class AlertDialog extends android.support.v7.app.AlertDialog {
    private ListView listView;

    protected AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public ListView getListView() {
        return listView != null ? listView : super.getListView();
    }

    public static class Builder {
        protected final Context context;
        private final int theme;
        private CharSequence title;
        private CharSequence message;
        private int icon;
        private View view;
        private final CharSequence[] buttons = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
        private ListAdapter list;
        private DialogInterface.OnClickListener listListener;
        private int checkedItem = -2;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            icon = iconId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            buttons[index] = text;
            buttonListeners[index] = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(0, context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(1, context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items), listener);
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            list = adapter;
            listListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items), listener);
            this.checkedItem = checkedItem;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /** The dialog create() fills in; subclasses give their own kind. */
        protected AlertDialog newDialog(Context context, int theme) {
            return new AlertDialog(context, theme);
        }

        public AlertDialog create() {
            final AlertDialog dialog = newDialog(context, theme);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (icon != 0) {
                dialog.setIcon(icon);
            }
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE - i, buttons[i], buttonListeners[i]);
                }
            }
            if (list != null) {
                final boolean singleChoice = checkedItem != -2;
                dialog.listView = new ListView(context);
                dialog.listView.setAdapter(list);
                if (singleChoice) {
                    dialog.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    dialog.listView.setItemChecked(checkedItem, true);
                }
                dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                        if (listListener != null) {
                            listListener.onClick(dialog, position);
                        }
                        if (!singleChoice) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setView(dialog.listView);
            } else if (view != null) {
                dialog.setView(view);
            }
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
