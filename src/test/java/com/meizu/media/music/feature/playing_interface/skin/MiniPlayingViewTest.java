/*
 * Launches MusicActivity with a view intent for a generated WAV, over a media-store provider that
 * reads a temporary folder. It watches the home screen's favourites count and the mini bar's heart
 * drawable as the heart is clicked twice. The first click should take the count from "0 songs" to
 * "1 song" and switch to the pressed drawable; the second should undo both. Afterwards the
 * activity is destroyed and the bound service is cleared from ServiceHolder.
 */
package com.meizu.media.music.feature.playing_interface.skin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The mini bar's heart puts the playing song in Favourites; a second tap takes it out. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class MiniPlayingViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MusicActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Clearing the static service keeps the next test from reaching the service bound here.
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void theHeartAddsThePlayingSongToFavouritesAndTakesItOut() throws Exception {
        File music = tmp.newFolder("Music");
        File alpha = TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist One", "Album One");
        TestAudio.wav(music, "b.wav", 70, "Bravo", "Artist Two", "Album Two");
        // The folder property is set before the provider is registered, since the provider is told
        // which folder to read through it.
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        AudioDurations.register();
        // The app's singletons outlive a test in its sandbox: the playing state follows this one's service.
        ReflectionHelpers.setStaticField(PlayingStateHelper.class, "instance", ReflectionHelpers.callConstructor(PlayingStateHelper.class));
        InternetPermissionHelper.enableInternetPermission();
        // setup runs create, start and resume, and the view intent has the activity play Alpha.
        controller = Robolectric.buildActivity(MusicActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(alpha), "audio/x-wav")).setup();
        MusicActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.title_text);
        TextView favourites = activity.findViewById(R.id.favorite_count);
        ImageView heart = activity.findViewById(R.id.add_to_favorite);
        // Waiting for both the title and the count before the first click means the click applies
        // to Alpha and the count starts from zero.
        HostRunner.await(() -> title.getText().toString().equals("Alpha") && favourites.getText().toString().equals("0 songs"));

        heart.performClick();
        // The heart is checked by the resource its drawable was created from. After the second
        // click it only has to differ from the pressed one.
        HostRunner.await(() -> favourites.getText().toString().equals("1 song")
                && shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.mz_playbar_ic_like_pressed);
        heart.performClick();
        HostRunner.await(() -> favourites.getText().toString().equals("0 songs")
                && shadowOf(heart.getDrawable()).getCreatedFromResId() != R.drawable.mz_playbar_ic_like_pressed);
    }
}
