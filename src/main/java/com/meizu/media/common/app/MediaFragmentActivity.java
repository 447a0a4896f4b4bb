/*
 * Base activity that sends the back key into the child back stack of the current first-level
 * fragment before using the default handling, and offers a one-time forced-update check.
 * Subclasses supply the first-level fragment; a back press first lets a tagged second-level
 * container handle it, then pops one entry from the first-level child stack, and only an empty
 * stack reaches the activity's own back handling.
 */
package com.meizu.media.common.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meizu.media.common.utils.Utils;

public abstract class MediaFragmentActivity extends FragmentActivity {
    
    
    private static final String TAG = "MediaFragmentActivity";
    /**
     * Static, so it is shared by every instance; onCreate of any subclass clears it again.
     */
    private static boolean sHasCheckVersion = false;
    
    /** Indicate whether this system app will be updated */
    private static final String SYSTEM_APPS_UPDATE_KEY = "systemAppsUpdate";
    private static final String SYSTEM_APPS_UPDATE = "apps";
    
    
    protected abstract Fragment getCurrentFirstLevelFragment();
    
    /**
     * Checks once whether a forced update is needed.
     * If so, opens the store's update page for this package
     * and finishes the activity.
     */
    protected void checkVersion(){
        // The flag is set before the check, so later calls are skipped even when no update was
        // needed.
        if(sHasCheckVersion == false){
            sHasCheckVersion = true;
            if(Utils.ifNeedForceUpdate(getApplicationContext())){
                goToMStore(getApplicationContext(), getApplicationInfo().packageName);
                finish();
            }
        }
    }


    /**
     * Puts the update flag and the package name as a one-element array into an intent aimed at an
     * explicit component given by package and class name; if that activity is not installed,
     * startActivity throws.
     */
    public void goToMStore(Context context, String pkg) {
        Intent intent = new Intent();
        intent.putExtra(SYSTEM_APPS_UPDATE_KEY, true);
        intent.putExtra(SYSTEM_APPS_UPDATE, new String[] {pkg});
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClassName("com.meizu.mstore", "com.meizu.mstore.MStoreMainPlusActivity");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every creation, including recreation, so each new instance may check once
        // more.
        sHasCheckVersion = false;
    }

    @Override
    public void onBackPressed() {

        Fragment firstFrag = getCurrentFirstLevelFragment();
        FragmentManager firstLevelManager = firstFrag == null ? null : firstFrag.getChildFragmentManager();
        // A missing fragment or child manager counts as an empty stack, which leads to the default
        // back handling.
        int count = firstLevelManager == null ? 0 : firstLevelManager.getBackStackEntryCount();

        if(count > 0) {
            // 判断是否有二级fragment，有的话，会先回退二级fragment
            Fragment secondLFrag = firstLevelManager.findFragmentByTag("second_level_tag");
            if (secondLFrag != null && secondLFrag instanceof SecondLevelFragmentContainer) {
                if (!((SecondLevelFragmentContainer) secondLFrag).onBackPressed()) {
                    // 二级fragment没处理回退,则处理一级fragment回退
                    firstLevelManager.popBackStack();
                }
            } else {
                //  没有二级fragment，则回退一级fragment
                firstLevelManager.popBackStack();
            }

        } else {
            super.onBackPressed();
        }
    }

}
