package flyme.support.v7.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.media.common.R;

/**
 * Stands in for the maker's UI library: the dialog that asks the user for permissions. It shows a
 * message, one row per permission (its label and the app's reason), a privacy-policy link, a
 * "don't ask again" box and the buttons Decline and Accept; the choice goes to the a_2 listener.
 */
public class h {
    public interface a_2 {
        void a(DialogInterface dialog, boolean rememberChoice, boolean accepted);
    }

    private final Activity activity;
    private String title;
    private String message;
    private String[] permissions = new String[0];
    private String[] reasons = new String[0];
    private View.OnClickListener policyLink;
    private a_2 listener;

    public h(Activity activity) {
        this.activity = activity;
    }

    public h a(String title) {
        this.title = title;
        return this;
    }

    public h b(String message) {
        this.message = message;
        return this;
    }

    public h a(String[] permissions, String[] reasons) {
        this.permissions = permissions;
        this.reasons = reasons;
        return this;
    }

    public h a(View.OnClickListener policyLink) {
        this.policyLink = policyLink;
        return this;
    }

    public h a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    private TextView text(LinearLayout parent, CharSequence value) {
        TextView view = new TextView(activity);
        view.setText(value);
        parent.addView(view);
        return view;
    }

    public Dialog a() {
        int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding / 2, padding, 0);
        text(content, message);
        PackageManager pm = activity.getPackageManager();
        for (int i = 0; i < permissions.length; i++) {
            CharSequence label = permissions[i];
            try {
                label = pm.getPermissionInfo(permissions[i], 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // the permission's own name is shown
            }
            text(content, label).setTypeface(Typeface.DEFAULT_BOLD);
            if (i < reasons.length) {
                text(content, reasons[i]);
            }
        }
        TextView link = text(content, activity.getString(R.string.mz_privacy_policy));
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setOnClickListener(policyLink);
        final CheckBox remember = new CheckBox(activity);
        remember.setText(R.string.mz_permission_remember);
        content.addView(remember);
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.a(dialog, remember.isChecked(), which == DialogInterface.BUTTON_POSITIVE);
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(content)
                .setNegativeButton(R.string.mz_permission_decline, buttons)
                .setPositiveButton(R.string.mz_permission_accept, buttons).create();
        dialog.setCancelable(false);
        return dialog;
    }
}
