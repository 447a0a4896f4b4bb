package com.meizu.media.music.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.meizu.media.music.data.request.RequestHelper;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.server.MusicServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Sharing an online song sends the short link that the music server makes of the song's share link. */
@RunWith(HostRunner.class)
public class MusicResolveActivityTest {
    /**
     * Set by the test itself and stopped in tearDown after each run.
     */
    private MusicServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSharedSongsTextCarriesItsShortUrl() throws Exception {
        server = MusicServer.start();
        InternetPermissionHelper.enableInternetPermission();
        // Another app on the device takes shared images and text.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, filter);

        // Service id 901, type 3 and title Alpha go under the activity's own extra keys;
        // setClassName addresses MusicResolveActivity directly.
        Intent share = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*")
                .setClassName(RuntimeEnvironment.getApplication(), MusicResolveActivity.class.getName())
                .putExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SERVICE_ID", 901L)
                .putExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_TYPE", 3)
                .putExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_TITLE", "Alpha");
        MusicResolveActivity activity = Robolectric.buildActivity(MusicResolveActivity.class, share).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The result names the notes component, as a chooser does when it returns the picked app.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setComponent(notes));
        // The share text comes only after a round trip to the server, so the test polls for the
        // next started activity.
        HostRunner.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The shared text carries the music server's short form of the song's share link.
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the assertion message makes a failure print what was actually
        // shared.
        assertTrue(text, text.contains(RequestHelper.buildUrl("s/")));
    }
}
