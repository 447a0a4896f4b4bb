/*
 * Runs PlayingPresenter against a dynamic IPlaybackService proxy that is put into ServiceHolder
 * after the activity is set up and the main looper drained. The proxy keeps play state, repeat and
 * shuffle in the test's fields and records pause and play calls with their arguments. Any other
 * method gets a zero value or null. Tests inflate real layouts, attach skin views to the
 * presenter, click them, and then read the recorded calls or the mode fields.
 */
package com.meizu.media.music.feature.playing_interface.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meizu.media.music.feature.playing_interface.skin.MiniPlayingView;
import com.meizu.media.music.feature.playing_interface.skin.PlayModeView;
import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.ServiceHolder;
import com.ruiwei.media.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player screen's buttons reach the playback service through PlaybackServiceProxy, which hands
 * out the bound service held by ServiceHolder; here that service is a recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayingPresenterTest {
    /**
     * Each entry is the method name followed by Arrays.toString of its arguments, for example
     * "pause[true]".
     */
    private final List<String> calls = new ArrayList<>();
    private boolean playing;
    /**
     * The starting mode is repeat 1 with shuffle 0; setRepeat and setShuffle on the proxy
     * overwrite these fields.
     */
    private int repeat = 1, shuffle;
    private Activity activity;
    private PlayingPresenter presenter;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The application's own bind has connected by now; the recorder takes its place.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHolder.getInstance().setService((IPlaybackService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IPlaybackService.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("isGeneralizedPlaying")) return playing;
                    if (name.equals("getRepeat")) return repeat;
                    if (name.equals("getShuffle")) return shuffle;
                    if (name.equals("setRepeat")) repeat = (Integer) args[0];
                    if (name.equals("setShuffle")) shuffle = (Integer) args[0];
                    // There is no early return here, so setters and recorded calls fall through to
                    // the default return below.
                    if (name.equals("pause") || name.equals("play")) calls.add(name + Arrays.toString(args));
                    // Returns false, 0 or 0L for boolean, int and long methods and null otherwise.
                    // Returning null for a primitive return type would make the proxy throw
                    // NullPointerException on unboxing.
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                }));
        // Both remaining constructor arguments are passed as null.
        presenter = new PlayingPresenter(activity, new MenuPresenter(activity, null), null);
    }

    @After
    public void tearDown() {
        presenter.release();
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void miniBarPlayButtonPausesWhilePlayingAndPlaysWhilePaused() {
        View content = LayoutInflater.from(activity).inflate(R.layout.newplaying_content_layout, null);
        presenter.addView(new MiniPlayingView(content.findViewById(R.id.mini_container), false));
        View play = content.findViewById(R.id.play);

        // With playing true the click should pause, recording "pause[true]"; with playing false it
        // should play, recording "play[-1]".
        playing = true;
        play.performClick();
        playing = false;
        play.performClick();
        assertEquals("[pause[true], play[-1]]", calls.toString());
    }

    @Test
    public void playModeLabelCyclesSequentialRepeatOneShuffle() {
        View playlist = LayoutInflater.from(activity).inflate(R.layout.newplaying_playlist_layout, null);
        presenter.addView(new PlayModeView(playlist));
        View label = playlist.findViewById(R.id.playmode_text);

        // One click moves 1/0 to 2/0. After the label is refreshed to repeat_one, the next clicks
        // go 2/0 → 1/1 → 1/0, back to the start.
        label.performClick();
        assertEquals("2/0", repeat + "/" + shuffle);
        // The label follows the mode the service reports.
        presenter.onPlayModeChanged(null);
        assertEquals(activity.getString(R.string.repeat_one),
                ((TextView) playlist.findViewById(R.id.playmode_text)).getText().toString());
        label.performClick();
        assertEquals("1/1", repeat + "/" + shuffle);
        label.performClick();
        assertEquals("1/0", repeat + "/" + shuffle);
    }
}
