package com.meizu.media.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.flyme.launcher.ForceTouchProvider;
import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.media.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/** The app as a device installs it and the start opens it: the launcher's menu item it hands over as it starts. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class LauncherMenuTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The first start's dialog answered (Accept), as in the start.
        InternetPermissionHelper.enableInternetPermission();
    }

    @After
    public void tearDown() {
        for (int i = Start.Run.screens.size() - 1; i >= 0; i--) {
            Start.Run.screens.remove(i).pause().stop().destroy();
        }
        // The binding the app holds outlives this test's app in the sandbox.
        ServiceHolder.getInstance().setService(null);
    }

    /**
     * A device refuses to install an app for Android 12 and later (the manifest's targetSdkVersion) if
     * a component with an intent filter does not say whether other apps may start it. The host's
     * package manager takes such a component as exported, so the manifest is read as the installer reads it.
     */
    @Test
    public void everyComponentWithAnIntentFilterSaysWhetherItIsExported() throws Exception {
        NodeList filters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("intent-filter");
        for (int i = 0; i < filters.getLength(); i++) {
            Element component = (Element) filters.item(i).getParentNode();
            assertTrue(component.getAttribute("android:name"), component.hasAttribute("android:exported"));
        }
    }

    /** On a device with a force-touch screen the launcher holds the app's item, and its intent opens the app. */
    @Test
    public void theLauncherHoldsTheAppsMenuItemAfterTheStart() throws Exception {
        // Only here: the menu keeps the first app that writes it for the process.
        Start.registerHostStandIns();
        Start.Run.open(MusicActivity.class, new Intent(Intent.ACTION_MAIN).setClassName(app, MusicActivity.class.getName()));
        Uri menu = Uri.parse("content://" + ForceTouchProvider.AUTHORITY + "/forcetouch");
        String[] row = new String[2];
        // The clock moves on, so the menu's delayed write to the launcher runs.
        HostRunner.await(() -> {
            try (Cursor cursor = app.getContentResolver().query(menu, new String[] {"title", "intent"}, "packageName = ?", new String[] {app.getPackageName()}, null)) {
                if (cursor.moveToFirst()) {
                    row[0] = cursor.getString(0);
                    row[1] = cursor.getString(1);
                }
                return row[1] != null && row[1].contains("3dtouch/recongizer");
            }
        });
        assertTrue(row[0], row[0].contains(String.valueOf(R.string.recognize_song)));
        // The launcher starts the item's intent: the package manager gives it to this app's MusicActivity.
        Intent item = Intent.parseUri(row[1], 0);
        ResolveInfo taker = app.getPackageManager().resolveActivity(item, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(item.toString(), new ComponentName(app, MusicActivity.class),
                taker == null ? null : new ComponentName(taker.activityInfo.packageName, taker.activityInfo.name));
    }
}
