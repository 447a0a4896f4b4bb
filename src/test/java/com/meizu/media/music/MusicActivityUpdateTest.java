package com.meizu.media.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.update.ServerManager;
import com.ruiwei.host.HostRunner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** MusicActivity's start checks for an update in the background and offers a newer version. */
@RunWith(HostRunner.class)
public class MusicActivityUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MusicActivity> controller;

    @After
    public void tearDown() {
        System.clearProperty(ServerManager.DESCRIPTION_PROPERTY);
        controller.pause().stop().destroy();
    }

    @Test
    public void aNewerVersionIsOffered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + 1;
        File description = tmp.newFile();
        Files.write(description.toPath(), ("versionCode=" + versionCode + "\nversionName=9.9\nnotes=Faster start\n").getBytes("UTF-8"));
        System.setProperty(ServerManager.DESCRIPTION_PROPERTY, description.getPath());
        // The app keeps the first Application of the process; each test has a new one.
        AppContextHolder.context = app;
        InternetPermissionHelper.enableInternetPermission();
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        // The check runs in the background and hands its result to the main thread.
        HostRunner.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("9.9", shadowOf(dialog).getTitle().toString());
    }
}
