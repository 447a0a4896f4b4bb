package com.meizu.media.music.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;

import com.meizu.flyme.launcher.ForceTouchProvider;
import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.media.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** On a device with a force-touch screen the app hands the launcher its menu item as it starts. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class LauncherMenuTest {
    private ActivityController<MusicActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The binding the app holds outlives this test's app in the sandbox.
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void theLauncherHoldsTheAppsMenuItemAfterTheStart() throws Exception {
        Start.registerHostStandIns();
        // The first start's dialog answered (Accept), as in the start.
        InternetPermissionHelper.enableInternetPermission();
        controller = Robolectric.buildActivity(MusicActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        Uri menu = Uri.parse("content://" + ForceTouchProvider.AUTHORITY + "/forcetouch");
        String[] packageName = {RuntimeEnvironment.getApplication().getPackageName()};
        String row = "";
        long end = System.currentTimeMillis() + 10_000;
        while (!row.contains("3dtouch/recongizer") && System.currentTimeMillis() < end) {
            // The clock moves on, so the menu's delayed write to the launcher runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(menu, null, "packageName = ?", packageName, null)) {
                row = cursor.moveToFirst() ? DatabaseUtils.dumpCurrentRowToString(cursor) : "";
            }
        }
        assertTrue(row, row.contains("3dtouch/recongizer") && row.contains(String.valueOf(R.string.recognize_song)));
    }
}
