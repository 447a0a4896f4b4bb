package com.meizu.media.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.meizu.media.music.data.request.RequestHelper;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.server.MusicServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sharing an online song sends a short link from the music server, which leads back to the song's share page. */
@RunWith(HostRunner.class)
public class MusicResolveActivityTest {
    private MusicServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSharedSongGetsAShortUrlThatResolves() throws Exception {
        server = MusicServer.start();
        InternetPermissionHelper.enableInternetPermission();
        // Another app on the device takes shared images and text.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, filter);

        Intent share = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*")
                .setClassName(RuntimeEnvironment.getApplication(), MusicResolveActivity.class.getName())
                .putExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SERVICE_ID", 901L)
                .putExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_TYPE", 3)
                .putExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_TITLE", "Alpha");
        MusicResolveActivity activity = Robolectric.buildActivity(MusicResolveActivity.class, share).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setComponent(notes));
        Intent sent = null;
        for (int i = 0; i < 200 && sent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(sent);
        Matcher link = Pattern.compile(Pattern.quote(RequestHelper.getServer()) + "\\S+").matcher(sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link.find());
        HttpURLConnection connection = (HttpURLConnection) new URL(link.group()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String target = connection.getHeaderField("Location");
        assertTrue(target, target.startsWith(RequestHelper.buildUrl("share/distribute.do?style=0&id=901&type=3&")));
    }
}
