package com.meizu.media.music.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.media.music.util.SharedPrefManager;
import com.ruiwei.media.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;
import com.meizu.media.music.util.InternetPermissionHelper;

@RunWith(HostRunner.class)
public class SettingFragmentTest {
    @Test
    public void tappingTheLyricRowSavesTheSwitchTheNotificationReads() {
        InternetPermissionHelper.enableInternetPermission();
        Intent intent = new Intent()
                .putExtra(FragmentContainerActivity.fragmentNameKey, SettingFragment.class.getName())
                .putExtra(FragmentContainerActivity.bundleKey, new Bundle());
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        assertFalse(SharedPrefManager.getBoolean(3, "status_lrc_switch", false));

        activity.findViewById(R.id.menu_status_lrc).performClick();
        assertTrue(SharedPrefManager.getBoolean(3, "status_lrc_switch", false));

        activity.findViewById(R.id.menu_status_lrc).performClick();
        assertFalse(SharedPrefManager.getBoolean(3, "status_lrc_switch", false));
    }
}
