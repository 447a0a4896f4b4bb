package com.meizu.media.music.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.Wifi;
import com.meizu.flyme.launcher.ForceTouchProvider;
import com.ruiwei.server.MusicServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The start: runs the program under Robolectric (its host here) outside the test run.
 * It creates the Application named in the manifest, launches the manifest's launcher activity
 * (or the one that takes an intent given on the command line), lets the main looper run, prints the
 * resumed activity's view tree and writes a PNG screenshot.
 *
 * <pre>mvn -q test-compile exec:exec@start -Dstart.args="--action android.intent.action.VIEW --data file:///x.mp3 --type audio/mpeg"</pre>
 * Options: --action A, --data URI, --type MIME, --extra name=value (string), --extra-int name=n,
 * --extra-bool name=b, --wait seconds (default 3), --tap TEXT[,TEXT...] (taps the first view whose text contains it, or #ID the topmost with that id), --png file (default target/start.png); an option
 * whose name has a dot sets that Java system property (--update.description FILE).
 */
public class Start {


    public static void main(String[] args) throws Exception {
        List<String> extras = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String name = args[i].replaceFirst("^--", "");
            if (name.startsWith("extra")) {
                extras.add(name + ":" + args[i + 1]);
            } else {
                // A name with a dot is a setting of the program itself, e.g. --update.description FILE.
                System.setProperty(name.contains(".") ? name : "start." + name, args[i + 1]);
            }
        }
        System.setProperty("start.extras", String.join("\n", extras));
        // The music server's stand-in, on a free loopback port that music.server.url then names.
        MusicServer.start();
        // A bind to a service the manifest declares and the host does not register (DlnaService)
        // creates it once and hands every bind its binder, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");

        Element app = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("application").item(0);
        String appName = app.getAttribute("android:name");
        String launcher = findLauncher(app);
        List<String> missing = new ArrayList<>();
        for (String name : new String[] {appName, launcher}) {
            if (name == null || !exists(name)) {
                missing.add(name == null ? "a launcher activity in the manifest" : name);
            }
        }
        if (!missing.isEmpty()) {
            System.out.println("Cannot start: not in the build yet: " + String.join(", ", missing));
            System.exit(2);
        }
        System.setProperty("start.launcher", launcher);
        Result result = new JUnitCore().run(Request.method(Run.class, "run"));
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static String findLauncher(Element app) {
        NodeList activities = app.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttribute("android:name"))) {
                    return activity.getAttribute("android:name");
                }
            }
        }
        return null;
    }

    private static boolean exists(String name) {
        try {
            Class.forName(name, false, Start.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** Host stand-ins (what a device provides and Robolectric lacks) are registered here, in one place. */
    static void registerHostStandIns() {
        Robolectric.setupContentProvider(ForceTouchProvider.class, ForceTouchProvider.AUTHORITY);
        // The device has the force-touch screen that the launcher's menu belongs to.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(com.meizu.media.music.util.MusicTools.FEATURE_FORCETOUCH, true);
        // The media store: the audio files under the folder the system property media.folder names
        // (in the start --media.folder DIR).
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Audio output: the MediaPlayer shadow plays each file for its real duration.
        AudioDurations.register();
        // The playback service the app binds: HostMusicApplication registers it before the app starts.
        // Wifi: off unless --wifi.connected true.
        Wifi.register();
    }

    @RunWith(HostRunner.class)
    // A phone's screen of the screenshot's size, so the printed tree is laid out as the screenshot draws it.
    @Config(application = HostMusicApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            registerHostStandIns();
            Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
            String data = System.getProperty("start.data");
            String type = System.getProperty("start.type");
            if (data != null || type != null) {
                intent.setDataAndType(data == null ? null : Uri.parse(data), type);
            }
            for (String extra : System.getProperty("start.extras", "").split("\n")) {
                if (extra.isEmpty()) {
                    continue;
                }
                String kind = extra.substring(0, extra.indexOf(':'));
                String[] pair = extra.substring(kind.length() + 1).split("=", 2);
                if (kind.equals("extra-int")) {
                    intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                } else if (kind.equals("extra-bool")) {
                    intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                } else {
                    intent.putExtra(pair[0], pair[1]);
                }
            }
            // The launcher names its activity; any other intent is resolved as another app's startActivity is.
            String name = System.getProperty("start.launcher");
            if (!intent.getAction().equals(Intent.ACTION_MAIN)) {
                ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (taker == null) {
                    throw new ActivityNotFoundException("No activity takes " + intent);
                }
                name = taker.activityInfo.name;
            }
            intent.setClassName("com.ruiwei.media.music", name);
            Activity activity = open(Class.forName(name).asSubclass(Activity.class), intent);
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("start.wait", "3")) * 1000);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            activity = follow(activity);
            for (String text : System.getProperty("start.tap", "").split(",")) {
                if (!text.isEmpty()) {
                    tap(activity, text);
                    activity = follow(activity);
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
            System.out.println("Resumed activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            View root = activity.getWindow().getDecorView();
            print(root, "");
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            // Images fade in from their first draw: draw, let a second pass, draw the screenshot.
            root.draw(new android.graphics.Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            bitmap.eraseColor(0);
            root.draw(new android.graphics.Canvas(bitmap));
            File png = new File(System.getProperty("start.png", "target/start.png"));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }

        /** The app's open screens, the top one last. */
        public static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

        /** An activity that finishes in onCreate is destroyed at once, as on a device: not shown, and the top screen stays. */
        public static Activity open(Class<? extends Activity> type, Intent intent) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create();
            if (screen.get().isFinishing()) {
                screen.destroy();
                return screens.isEmpty() ? screen.get() : screens.get(screens.size() - 1).get();
            }
            screens.add(screen.start().postCreate(null).resume().visible().topActivityResumed(true));
            return screen.get();
        }

        /** An activity of the app that the screen started opens in its place, as on a device. */
        public static Activity follow(Activity activity) throws Exception {
            // A finishing screen is destroyed, as the system does, and the one below shows again,
            // unless it hands on (a dialog screen's choice, taken up by a background thread).
            if (activity.isFinishing() && screens.size() > 1) {
                screens.remove(screens.size() - 1).pause().stop().destroy();
                activity = screens.get(screens.size() - 1).get();
                for (int i = 0; i < 40 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            }
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                System.out.println("Started: " + next.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = open(type, next);
                for (int i = 0; i < 40; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            }
            return activity;
        }

        /** Taps (touch down and up at its centre) what shows TEXT in the open popup menu or dialog, else in the activity. */
        private static void tap(Activity activity, String text) throws InterruptedException {
            // ~TEXT holds the finger down until a long press (a lyric line's selection).
            long hold = text.startsWith("~") ? ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100 : 50;
            text = text.replaceFirst("^~", "");
            // What is tapped may show late (a row's menu is filled in the background): up to 15 s, frames drawn.
            String shown = text.replaceFirst(">#.*", "").replaceFirst("^(#[^=]*)=.*", "$1");
            for (int i = 0; i < 300 && find(activity.getWindow().getDecorView(), shown) == null
                    && (ShadowDialog.getLatestDialog() == null || find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown) == null)
                    && (menu(activity) == null || find(menu(activity), shown) == null); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            // An open popup menu (a row's menu) comes first.
            View menu = menu(activity);
            if (menu != null && find(menu, shown) != null) {
                root = menu;
            }
            View view = find(root, text);
            // TEXT>#ID: the view with that id in the nearest row around what shows TEXT (a row's menu icon).
            if (text.contains(">#")) {
                view = find(root, text.substring(0, text.indexOf(">#")));
                while (view != null && find(view, text.substring(text.indexOf(">#") + 1)) == null) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                view = view == null ? null : find(view, text.substring(text.indexOf(">#") + 1));
            }
            // #ID=TEXT types TEXT into that field in place of what it holds.
            if (text.startsWith("#") && text.contains("=")) {
                view = find(root, text.substring(0, text.indexOf('=')));
                if (view instanceof TextView) {
                    System.out.println("Type: \"" + text + "\"");
                    ((TextView) view).setText(text.substring(text.indexOf('=') + 1));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            if (view == null) {
                System.out.println("Nothing to tap shows \"" + text + "\"");
                return;
            }
            System.out.println("Tap: \"" + text + "\"" + (root == menu ? " (menu)" : ""));
            // At the centre of what shows of it (a menu's last row may be cut by the list's end).
            Rect shownPart = new Rect();
            view.getGlobalVisibleRect(shownPart);
            float x = shownPart.exactCenterX();
            float y = shownPart.exactCenterY();
            long now = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            if (hold > 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + hold, MotionEvent.ACTION_UP, x, y, 0));
            // The clock moves on while the screen is drawn, so what the tap starts (a sliding panel) settles.
            Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                root.draw(new android.graphics.Canvas(frame));
                Thread.sleep(50);
            }
        }

        /** The open popup menu's window, if one shows. */
        private static View menu(Activity activity) {
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView() != null ? popup.getContentView().getRootView() : null;
        }

        private static View find(View view, String text) {
            // Text is looked for on the screen only (not in a collapsed panel below its edge).
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)
                    && view.getGlobalVisibleRect(new Rect())) {
                return view;
            }
            // An icon is found by what it says to a screen reader (the bar's "More options").
            if (view instanceof ImageView && view.isShown() && view.getContentDescription() != null
                    && view.getContentDescription().toString().contains(text)) {
                return view;
            }
            if (text.startsWith("#") && view.isShown() && view.getId() != View.NO_ID && text.substring(1).equals(idName(view))) {
                return view;
            }
            if (view instanceof ViewGroup) {
                // An id, and text in layers that may cover each other (an open panel over the list), is looked for from
                // the top of the drawing order down (what a finger would hit); rows side by side in their order.
                boolean layered = !(view instanceof LinearLayout || view instanceof AdapterView
                        || view instanceof android.support.v7.widget.RecyclerView);
                for (int n = ((ViewGroup) view).getChildCount(), j = 0; j < n; j++) {
                    int i = text.startsWith("#") || layered ? n - 1 - j : j;
                    View found = find(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static String idName(View view) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                return String.valueOf(view.getId());
            }
        }

        private static void print(View view, String indent) {
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                line.append(" #").append(idName(view));
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view.getVisibility() != View.VISIBLE) {
                line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
