/*
 * Starts FragmentContainerActivity with bare action intents and checks which fragment sits in its
 * content container, or that an unknown action finishes it. start() gives each intent the
 * component, builds and records the controller, then idles the main looper so pending fragment
 * work has run before content() looks up R.id.content. tearDown closes every controller a test
 * started.
 */
package com.meizu.media.music.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.media.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The launcher shortcuts and fragment-name intents that FragmentContainerActivity hosts. */
@RunWith(HostRunner.class)
public class FragmentContainerActivityTest {
    /**
     * Holds each controller built in a test so tearDown closes them all, including the three that
     * shortcutsOpenTheirScreens builds in one test.
     */
    private final List<ActivityController<FragmentContainerActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        InternetPermissionHelper.enableInternetPermission();
    }

    @After
    public void tearDown() {
        for (ActivityController<FragmentContainerActivity> c : started) {
            c.pause().stop().destroy();
        }
    }

    private FragmentContainerActivity start(Intent intent) {
        intent.setClassName("com.ruiwei.media.music", FragmentContainerActivity.class.getName());
        ActivityController<FragmentContainerActivity> c = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        started.add(c);
        // Idling runs the work posted during setup, such as a committed fragment transaction, so
        // content() sees it.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static Fragment content(FragmentContainerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        assertEquals(CollectSongFragment.class, content(start(new Intent("com.meizu.media.music.FAVORITE"))).getClass());
        assertEquals(RecentPlayFragment.class, content(start(new Intent("com.meizu.media.music.RECENT"))).getClass());
        assertEquals(MyPlayListFragment.class, content(start(new Intent("com.meizu.media.music.MYPLAYLIST"))).getClass());
    }

    @Test
    public void unknownActionFinishes() {
        // An action outside the known shortcuts gives the activity nothing to host, and it is
        // expected to be finishing right after setup.
        assertTrue(start(new Intent("com.meizu.media.music.NOTHING")).isFinishing());
    }
}
