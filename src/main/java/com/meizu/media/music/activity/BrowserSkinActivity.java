/*
 * Shows BrowserBigPicFragment as the activity's only content, in android.R.id.content, with the
 * launch intent's extras as its arguments.
 */
package com.meizu.media.music.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meizu.media.music.fragment.BrowserBigPicFragment;

/**
 * 大图浏览
 */
public class BrowserSkinActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // here again would stack a second copy.
        if (savedInstanceState != null) return;
        BrowserBigPicFragment fragment = new BrowserBigPicFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(android.R.id.content, fragment);
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Follows the finish done by super.onBackPressed(), so the zero resources drop the close
        // animation.
        overridePendingTransition(0, 0);
    }

}
