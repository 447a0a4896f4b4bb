/*
 * Covers how MusicActivity responds to intents, using one generated song served by
 * MediaStoreProvider with the first-run dialog already accepted. Some tests call handleIntent
 * directly and check its return value and the activity it starts. Others deliver an intent through
 * the controller or resolve links through the package manager. setUp confirms that the plain
 * launch starts nothing, so each later getNextStartedActivity sees only what the test's own intent
 * caused.
 */
package com.meizu.media.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.fragment.LocalArtistDetailFragment;
import com.meizu.media.music.fragment.MyPlayListFragment;
import com.meizu.media.music.fragment.detail.LocalAlbumDetailFragment;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** MusicActivity.handleIntent: which intent opens which screen. */
@RunWith(HostRunner.class)
public class MusicActivityIntentTest {
    /**
     * Holds the generated song for one test and is deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MusicActivity> controller;
    private MusicActivity activity;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("Music");
        // With a single song, artist id 1 and album id 1 below are expected to name Artist A and
        // Album A.
        TestAudio.wav(music, "a.wav", 70, "Song A", "Artist A", "Album A");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Stores consent so no first-run dialog stands in front of the home screen.
        InternetPermissionHelper.enableInternetPermission();
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The launch itself starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        // MusicActivity keeps its live instances statically; a later test must not find this one.
        controller.pause().stop().destroy();
    }

    @Test
    public void launcherStartRoutesNothing() {
        // A plain main intent is not handled: handleIntent returns false and starts nothing.
        assertFalse(activity.handleIntent(new Intent(Intent.ACTION_MAIN)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playbackViewerIsHandledOnce() {
        Intent intent = new Intent("com.meizu.media.music.player.PLAYBACK_VIEWER");
        // The viewer action counts as handled, yet it starts no activity.
        assertTrue(activity.handleIntent(intent));
        // The action is cleared, so handling the same intent again falls through to the routing.
        assertNull(intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fragmentNameOpensThatFragmentInTheContainer() {
        Intent intent = new Intent("some.action");
        // Names the fragment to open; the other extras travel along with it.
        intent.putExtra(FragmentContainerActivity.fragmentNameKey, MyPlayListFragment.class.getName());
        intent.putExtra("list_id", "7");
        assertTrue(activity.handleIntent(intent));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MyPlayListFragment.class.getName(), started.getStringExtra(FragmentContainerActivity.fragmentNameKey));
        // The caller's extras become the fragment's arguments.
        Bundle args = started.getBundleExtra(FragmentContainerActivity.bundleKey);
        assertEquals("7", args.getString("list_id"));
    }

    /** What another app or the launcher sends for each link the activity handles resolves to it. */
    @Test
    public void theLinksItHandlesResolveToIt() {
        // Each link pairs an action with the scheme or content type another app would send.
        // MATCH_DEFAULT_ONLY accepts only filters that include the default category.
        Intent[] links = {
                new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, 1), "vnd.android.cursor.item/artist"),
                new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 1), "vnd.android.cursor.item/album"),
                new Intent(Intent.ACTION_VIEW, Uri.parse("flyme_3dtouch://com.meizu.media.music/3dtouch/search")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("meizu://music/playlist.do?id=5&type=3")),
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://radio.example/live.mp3"), "audio/mpeg"),
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("rtsp://radio.example/live"), "audio/*")};
        for (Intent link : links) {
            ResolveInfo taker = activity.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
            // The link's text is the failure message, so a failing case names itself; if nothing
            // resolves the link, null is compared with the class name.
            assertEquals(link.toString(), MusicActivity.class.getName(), taker == null ? null : taker.activityInfo.name);
        }
    }

    /** A viewed media-store artist or album link opens that page; its id names no song to play. */
    @Test
    public void viewedArtistAndAlbumLinksOpenTheirPages() {
        // Delivered through the controller as a new intent rather than by calling handleIntent
        // directly.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, 1)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalArtistDetailFragment.class.getName(), started.getStringExtra(FragmentContainerActivity.fragmentNameKey));
        // The page receives the artist's name, looked up from id 1, rather than the id itself.
        assertEquals("Artist A", started.getBundleExtra(FragmentContainerActivity.bundleKey).getString("artis"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 1)));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalAlbumDetailFragment.class.getName(), started.getStringExtra(FragmentContainerActivity.fragmentNameKey));
        // In the same way, the album page receives the album's name for id 1.
        assertEquals("Album A", started.getBundleExtra(FragmentContainerActivity.bundleKey).getString("album_name"));
    }

    @Test
    public void onlineMimeTypeOnlyTellsThereIsNoOnlineMusic() {
        Intent intent = new Intent("some.action");
        // The type alone marks the request; the action is arbitrary.
        intent.setType("mz/music-online");
        activity.handleIntent(intent);
        // The toast is posted, so the looper must run before its text can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_online_music), ShadowToast.getTextOfLatestToast());
    }
}
