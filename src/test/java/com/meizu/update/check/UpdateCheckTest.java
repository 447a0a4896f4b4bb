package com.meizu.update.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.PluginUpdateCallback;
import com.meizu.update.push.UpdatePushManager;
import com.meizu.update.util.PluginConfigItem;
import com.meizu.update.util.PluginUpdateConfig;
import com.meizu.update.util.PluginUpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The update rule (only a newer described version is an update) and the check's interval and roaming rules. */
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

    private void describe(int versionCode, String packageName) throws Exception {
        File file = tmp.newFile();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("package=" + packageName + "\nversionCode=" + versionCode
                    + "\nversionName=9.9\nnotes=Faster start\n");
        }
        System.setProperty("update.description", file.getPath());
    }

    private boolean check(boolean ignoreInterval) throws Exception {
        new BackgroundUpdateChecker(context, listener, 0).checkInBackground(ignoreInterval);
        return results.poll(5, TimeUnit.SECONDS).mExistsUpdate;
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        describe(installed + 1, context.getPackageName());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CheckUpdateDialog(activity, null, "checking", 0).startCheck();
        Dialog shown = null;
        for (int i = 0; i < 500 && !(shown instanceof AlertDialog && !(shown instanceof ProgressDialog)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog();
        }
        assertTrue(shown.isShowing());
        assertEquals("9.9", shadowOf((AlertDialog) shown).getTitle().toString());
    }

    @Test
    public void sameVersionOrNoDescriptionIsNoUpdate() throws Exception {
        assertFalse(check(true));
        describe(installed, context.getPackageName());
        assertFalse(check(true));
        describe(installed + 1, context.getPackageName());
        assertTrue(check(true));
    }

    @Test
    public void automaticCheckWaitsForInterval() throws Exception {
        assertFalse(check(false));
        describe(installed + 1, context.getPackageName());
        assertFalse(check(false));
        assertTrue(check(true));
    }

    @Test
    public void roamingAllowsSevenAutomaticChecks() throws Exception {
        shadowOf(context.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        describe(installed + 1, context.getPackageName());
        RoamingCounter.setRoamingTimes(context, 6);
        assertTrue(check(false));
        // past the interval again: only the roaming count (now 7) stops the next check
        UpdatePushManager.getPreference(context).edit().remove("check_update_time").commit();
        assertFalse(check(false));
    }

    @Test
    public void pluginCheckReportsNewerVersionOncePerInterval() throws Exception {
        describe(installed + 1, context.getPackageName());
        PluginUpdateConfig config = new PluginUpdateConfig(
                Collections.singletonList(new PluginConfigItem(context.getPackageName())), 0, "test");
        final BlockingQueue<List<PluginUpdateInfo>> plugins = new ArrayBlockingQueue<>(2);
        UpdateChecker checker = new UpdateChecker(context, new PluginUpdateCallback() {
            @Override
            public void onPluginCheckEnd(int result, List<PluginUpdateInfo> infos) {
                plugins.add(infos);
            }
        }, config);
        checker.checkUpdateAsync();
        List<PluginUpdateInfo> first = plugins.poll(5, TimeUnit.SECONDS);
        assertTrue(first.get(0).mExistsUpdate);
        assertTrue(checker.checkUpdate().isEmpty());
    }
}
