package com.ruiwei.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ruiwei.media.music.R;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * Stands in for what the device gives an app before its Application starts: Robolectric leaves the
 * app's native-library folder unset, where Fresco's SoLoader looks first, so SoLoader is put in its
 * test mode (no native libraries) before the Application's onCreate initialises Fresco, and the host
 * build of Fresco's own native library is loaded instead (FrescoNative). As on a
 * device, the manifest's content providers are created on the main thread before that onCreate
 * (Robolectric would otherwise create each lazily on the thread of its first use). Each test starts
 * the app anew on empty data while its classes stay loaded, so the app's process-wide cache of
 * playlist row ids is emptied first (it would name rows of an earlier test's database), and so is
 * its probe of the media store's columns (an earlier test's failed probe left the song queries
 * without a projection), its network tracker (it heard only the earlier test's connectivity), its
 * temp folder and the file provider's cached paths (both named the earlier test's storage), and the
 * player's preferences helper (it would keep the earlier app's preferences: queue, modes), its
 * notification (it would listen to the earlier app's service), its list of live main screens,
 * the time of its last click and its pending binds to the playback and DLNA services.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.getRobolectricClassLoader().loadClass("com.facebook.soloader.SoLoader").getMethod("setInTestMode").invoke(null);
        sandbox.getRobolectricClassLoader().loadClass(FrescoNative.class.getName()).getMethod("load").invoke(null);
        // The device's shared storage is mounted; the host reports it removed unless told.
        Class<?> environmentShadow = sandbox.getRobolectricClassLoader().loadClass("org.robolectric.shadows.ShadowEnvironment");
        environmentShadow.getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
        // It is the host folder that the property storage.folder names, if any (the start's --storage.folder).
        if (System.getProperty("storage.folder") != null) {
            environmentShadow.getMethod("setExternalStorageDirectory", Path.class).invoke(null, Paths.get(System.getProperty("storage.folder")));
        }
        // The last test's start threads run on here (a device ends them with the process), and could
        // fill the cache below with that test's rows, so they are waited for first.
        awaitStart();
        Field playlistIds = sandbox.getRobolectricClassLoader().loadClass("com.meizu.media.music.data.MusicDatabaseHelper").getDeclaredField("playlistIdCache");
        playlistIds.setAccessible(true);
        playlistIds.getType().getMethod("clear").invoke(playlistIds.get(null));
        // So is its probe of the media store's columns: a new process probes the store anew.
        Class<?> queryManager = sandbox.getRobolectricClassLoader().loadClass("com.meizu.media.music.data.QueryManager");
        for (String name : new String[]{"instance", "songProjection", "sortOrder"}) {
            field(queryManager, name).set(null, null);
        }
        // So is its network tracker, registered for connectivity changes with the last test's application.
        field(sandbox.getRobolectricClassLoader().loadClass("com.meizu.media.music.manager.network.MusicNetworkStatusManager"), "instance").set(null, null);
        // So are the app's temp folder and the file provider's paths, which name the last test's storage.
        field(sandbox.getRobolectricClassLoader().loadClass("com.meizu.media.music.util.TempFileManager"), "instance").set(null, null);
        Field paths = sandbox.getRobolectricClassLoader().loadClass("android.support.v4.content.FileProvider").getDeclaredField("sCache");
        paths.setAccessible(true);
        paths.getType().getMethod("clear").invoke(paths.get(null));
        defineMediaScanner(sandbox.getRobolectricClassLoader());
        // And the player's preferences helper, which holds the last test's app's preferences.
        field(sandbox.getRobolectricClassLoader().loadClass("com.meizu.media.music.player.PreferencesHelper"), "instance").set(null, null);
        // And its notification, which listens to the last test's service (the widgets take their song from it).
        field(sandbox.getRobolectricClassLoader().loadClass("com.meizu.media.music.feature.play.notification.PlayerNotification"), "instance").set(null, null);
        // And the activities it keeps live (a MusicActivity found there makes the next one finish).
        ((java.util.List<?>) field(sandbox.getRobolectricClassLoader().loadClass("com.meizu.media.music.MusicActivity"), "instances").get(null)).clear();
        // And its last click's time: the clock starts anew each test, so a click there would make this test's first a double click.
        field(sandbox.getRobolectricClassLoader().loadClass("com.meizu.media.music.util.MusicTools"), "sLastClickTime").set(null, 0L);
        // And its pending binds, made with the last test's application, which will never connect.
        field(sandbox.getRobolectricClassLoader().loadClass("com.meizu.media.music.player.PlaybackServiceProxy"), "connection").set(null, null);
        field(sandbox.getRobolectricClassLoader().loadClass("com.meizu.normandie.dlna.service.DlnaService"), "sSvcConn").set(null, null);
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** A static field of the app's, opened for reset. */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The maker's platform's hidden media scanner stands in the host's android.media.MediaScanner,
     * whose members all throw: the host stand-in (android.media.MediaScanner in the test classes)
     * is defined in the sandbox before anything loads the host's, once for the sandbox.
     */
    private static void defineMediaScanner(ClassLoader loader) throws Exception {
        File standIn = new File(new File(HostRunner.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                "android/media/MediaScanner.class");
        try {
            MethodHandles.privateLookupIn(loader.loadClass("android.media.MediaFile"), MethodHandles.lookup())
                    .defineClass(Files.readAllBytes(standIn.toPath()));
        } catch (LinkageError e) {
            // defined already
        }
    }

    /** The list's row whose title shows the text, as a user finds it, or null. */
    public static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.title);
            if (shown != null && title.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The titles the list's rows show. */
    public static Set<String> titles(ViewGroup list) {
        Set<String> titles = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.title);
            if (shown != null) {
                titles.add(shown.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Lets the main looper run, its clock moving on 20 ms a round, until the condition holds (20 s
     * at most, else the test fails): what the app does in the background and posts back.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Waits (10 s at most) for the app's start threads and the song-title refresh they start on a
     * first launch (it writes back the titles it read, so it would undo a test's title change),
     * until none has run for three checks in a row (a queued task shows no frame until it starts).
     */
    public static void awaitStart() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 200 && quiet < 3; i++) {
            quiet = startRunning() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    private static boolean startRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.meizu.media.music.MusicApplication")
                        || frame.getClassName().startsWith("com.meizu.media.music.util.LocaleChangeChecker")) {
                    return true;
                }
            }
        }
        return false;
    }
}
