/*
 * Runs BackgroundUpdateChecker against an update description held in a temporary properties file
 * whose path is set in the update.description system property. describe advertises a versionCode
 * relative to the installed one, which setUp reads from the package manager. Each result reaches a
 * listener that queues it, and check waits up to five seconds for the result and reads
 * mExistsUpdate. tearDown clears the property so no description carries into the next test.
 */
package com.meizu.update.check;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.push.UpdatePushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The automatic update check's interval and roaming rules (CheckTimeStore, RoamingCounter); the user's check ignores both. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private int installed;
    private final BlockingQueue<UpdateInfo> results = new ArrayBlockingQueue<>(4);
    private final CheckListener listener = new CheckListener() {
        @Override
        public void onCheckEnd(int result, UpdateInfo info) {
            // A failed check is queued as a new UpdateInfo, so even a failure wakes the waiting
            // check.
            results.add(result == 0 ? info : new UpdateInfo());
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    @After
    public void tearDown() {
        System.clearProperty("update.description");
    }

    private void describe(int versionCode) throws Exception {
        File file = tmp.newFile();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("versionCode=" + versionCode + "\nversionName=9.9\nnotes=Faster start\n");
        }
        System.setProperty("update.description", file.getPath());
    }

    private boolean check(boolean ignoreInterval) throws Exception {
        new BackgroundUpdateChecker(context, listener, 0).checkInBackground(ignoreInterval);
        // poll returns null if no result arrives within five seconds, and reading the field then
        // throws, failing the test.
        return results.poll(5, TimeUnit.SECONDS).mExistsUpdate;
    }

    @Test
    public void automaticCheckWaitsForInterval() throws Exception {
        // The first automatic check finds no newer version; the second has one to find but falls
        // inside the interval, so only the check that ignores the interval reports it.
        assertFalse(check(false));
        describe(installed + 1);
        assertFalse(check(false));
        assertTrue(check(true));
    }

    @Test
    public void roamingAllowsSevenAutomaticChecks() throws Exception {
        shadowOf(context.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        describe(installed + 1);
        // Presetting the count to 6 makes this the seventh roaming check, which still runs and
        // finds the newer version.
        RoamingCounter.setRoamingTimes(context, 6);
        assertTrue(check(false));
        // past the interval again: only the roaming count (now 7) stops the next check
        UpdatePushManager.getPreference(context).edit().remove("check_update_time").commit();
        assertFalse(check(false));
    }
}
