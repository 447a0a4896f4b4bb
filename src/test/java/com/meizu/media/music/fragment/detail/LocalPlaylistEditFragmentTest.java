package com.meizu.media.music.fragment.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.media.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import flyme.support.v7.app.AlertDialog;

@RunWith(HostRunner.class)
public class LocalPlaylistEditFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Gallery, then the crop screen writing where the app asked: the picture is the playlist's cover once saved. */
    @Test
    public void aPickedGalleryImageBecomesThePlaylistsCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InternetPermissionHelper.enableInternetPermission();
        long id = MusicDatabaseHelper.createPlaylistByName(app, "Road trip");
        // The arguments the playlist row's edit menu hands on (MyPlayListFragment).
        Bundle args = new Bundle();
        args.putLong("list_id", id);
        args.putInt("list_type", -15);
        FragmentContainerActivity.launchFragment(app, LocalPlaylistEditFragment.class, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        LocalPlaylistEditFragment fragment = (LocalPlaylistEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        await(() -> activity.findViewById(R.id.cover_edit) != null);

        activity.findViewById(R.id.cover_edit).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0); // "Choose from gallery"
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File picture = tmp.newFile("picked.jpg");
        Files.write(picture.toPath(), jpeg(Color.RED));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        byte[] cropped = jpeg(Color.BLUE);
        try (OutputStream out = app.getContentResolver().openOutputStream(crop.getParcelableExtra("output"))) {
            out.write(cropped);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.playlist_save));

        await(() -> cover(app) != null && cover(app).length() == cropped.length);
        assertArrayEquals(cropped, Files.readAllBytes(cover(app).toPath()));
    }

    private static File cover(Application app) {
        String path = MusicDatabaseHelper.getPlaylistByName(app, "Road trip").getMiddleImageUrl();
        return path == null ? null : new File(path);
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
