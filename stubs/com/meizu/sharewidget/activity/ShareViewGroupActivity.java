package com.meizu.sharewidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the maker's share widget class
 * com.meizu.sharewidget.activity.ShareViewGroupActivity, a share sheet that lists the targets of
 * its launching intent and reports the tapped one to onShareTargetClick. Here the platform's
 * activity picker (ACTION_PICK_ACTIVITY) lists the targets of that same intent; the picked one is
 * reported with its position in the list. Backing out of the picker closes the activity.
 */
public class ShareViewGroupActivity extends Activity {
    private static final int REQUEST_PICK_TARGET = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
            pick.putExtra(Intent.EXTRA_INTENT, shareIntent());
            startActivityForResult(pick, REQUEST_PICK_TARGET);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_TARGET) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        ResolveInfo picked = resultCode == RESULT_OK && data != null && data.getComponent() != null
                ? getPackageManager().resolveActivity(data, 0) : null;
        if (picked == null) {
            finish();
            return;
        }
        List<ResolveInfo> targets = getPackageManager().queryIntentActivities(shareIntent(), 0);
        int position = 0;
        for (int i = 0; i < targets.size(); i++) {
            if (targets.get(i).activityInfo.name.equals(picked.activityInfo.name)
                    && targets.get(i).activityInfo.packageName.equals(picked.activityInfo.packageName)) {
                position = i;
            }
        }
        onShareTargetClick(getIntent(), picked, null, position, position);
    }

    /** The launching intent without its component, so it resolves to the share targets. */
    private Intent shareIntent() {
        Intent intent = new Intent(getIntent());
        intent.setComponent(null);
        return intent;
    }

    public void onShareTargetClick(Intent srcIntent, ResolveInfo info, View row, int position, long id) {
    }
}
