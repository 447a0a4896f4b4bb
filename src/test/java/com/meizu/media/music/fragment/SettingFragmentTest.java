/*
 * Opens the settings screen in the container activity. It checks that the status-bar lyric and
 * lock-screen rows are hidden, and that the update row reads the version string formatted with the
 * package manager's version name for the app's own package.
 */
package com.meizu.media.music.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ruiwei.media.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;
import com.meizu.media.music.util.InternetPermissionHelper;

@RunWith(HostRunner.class)
public class SettingFragmentTest {
    /**
     * The status-bar lyric and lock-screen rows show only where the platform has them (it has
     * neither here), and the update row names the installed version (the manifest's).
     */
    @Test
    public void settingsShowTheInstalledVersionAndOnlyThePlatformsRows() throws Exception {
        // Marks the first-run network prompt as accepted so it does not stand in front of the
        // settings screen.
        InternetPermissionHelper.enableInternetPermission();
        Intent intent = new Intent()
                .putExtra(FragmentContainerActivity.fragmentNameKey, SettingFragment.class.getName())
                .putExtra(FragmentContainerActivity.bundleKey, new Bundle());
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();

        // GONE rather than INVISIBLE: the rows must take no space at all.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_status_lrc).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_lockscreen_music).getVisibility());
        // Read from the package manager, so the check follows whatever version the build declares
        // instead of a fixed string.
        String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(activity.getString(R.string.current_version, installed),
                ((TextView) activity.findViewById(R.id.new_version_upgrade)).getText().toString());
    }
}
