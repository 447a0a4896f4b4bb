package com.meizu.media.music.fragment.detail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(HostRunner.class)
public class LocalAlbumDetailFragmentBlurTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The album page's header background is the album cover blurred: its black/white edge is spread. */
    @Test
    public void headerShowsTheCoverBlurred() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 61, "A", "Artist", "Album A");
        Bitmap cover = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.WHITE);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 200; x++) {
                cover.setPixel(x, y, Color.BLACK);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(music, "Album A.jpg"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("album_name", "Album A");
        args.putString("artis", "Artist");
        args.putString("song_path", new File(music, "a.wav").getPath());
        FragmentContainerActivity.launchFragment(app, LocalAlbumDetailFragment.class, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SimpleDraweeView header = activity.findViewById(R.id.blur_cover_bg);
        for (int i = 0; i < 100 && !((GenericDraweeHierarchy) header.getHierarchy()).hasImage(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no image", ((GenericDraweeHierarchy) header.getHierarchy()).hasImage());
        Bitmap shown = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(shown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the image fades in from the first draw
        shown.eraseColor(0);
        header.draw(new Canvas(shown));
        int maxA = 0; for (int yy = 0; yy < shown.getHeight(); yy++) for (int xx = 0; xx < shown.getWidth(); xx++) maxA = Math.max(maxA, Color.alpha(shown.getPixel(xx, yy)));
        int y = shown.getHeight() / 10, lightest = 0, darkest = 255, between = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            int red = Color.red(shown.getPixel(x, y));
            lightest = Math.max(lightest, red);
            darkest = Math.min(darkest, red);
        }
        for (int x = 0; x < shown.getWidth(); x++) {
            int red = Color.red(shown.getPixel(x, y));
            if (red > darkest + 8 && red < lightest - 8) {
                between++;
            }
        }
        assertTrue(shown.getWidth() + "x" + shown.getHeight() + " edge " + darkest + ".." + lightest + ", " + between + " px between", lightest - darkest > 20 && between > shown.getWidth() / 20);
    }
}
