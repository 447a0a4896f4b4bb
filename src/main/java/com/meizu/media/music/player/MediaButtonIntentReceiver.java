/*
 * Turns media-button and music-command broadcasts into playback actions. Headset hook clicks are
 * counted through a static Handler: one click toggles pause, two skip to the next track and three
 * go back. Each action is sent as an OperateReceiver broadcast 400 ms after the last click, unless
 * another click cancels it. Holding the hook, a play key or a play/pause key instead opens
 * MusicActivity with autoshuffle. Other keys and command intents go through dispatchCommand. Press
 * state lives in static fields shared across broadcasts.
 */
package com.meizu.media.music.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.WakeLockHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    /**
     * Event time of the last counted press; it is reset to 0 after a long-press launch or a third
     * click, so the next press is measured from 0.
     */
    private static long last = 0;
    /**
     * True from a key's first ACTION_DOWN until its ACTION_UP; any ACTION_DOWN seen while it is
     * true is a repeat of a held key.
     */
    private static boolean down = false;
    /**
     * Set once the long-press launch has run, so later message 0 deliveries do nothing until a
     * fresh press clears it.
     */
    private static boolean launched = false;

    @SuppressLint("HandlerLeak")
    private static Handler mediaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the receiving Context; codes 1, 2 and 3 send OperateReceiver
            // actions 0, 1 and 2, which it maps to togglepause, next and previous.
            switch (msg.what) {
                case 0: {
                    if (!launched) {
                        // Clearing all pending messages also cancels a queued single-click toggle,
                        // so a long press opens the app without pausing.
                        removeCallbacksAndMessages(null);
                        Context context = (Context)msg.obj;
                        Intent i = new Intent();
                        i.putExtra("autoshuffle", "true");
                        i.setClass(context, MusicActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);

                        launched = true;
                    }
                    break;
                }
                case 1:
                    OperateReceiver.sendOperateBroadcast(MusicApplication.getInstance(), "Headset", 0);
                    break;
                case 2:
                    OperateReceiver.sendOperateBroadcast(MusicApplication.getInstance(), "Headset", 1);
                    break;
                case 3:
                    OperateReceiver.sendOperateBroadcast(MusicApplication.getInstance(), "Headset", 2);
                    break;  
            }
        }
    };
    
    /**
     * True after a second click inside the window, so that a third click is recognised.
     */
    private static boolean doublePressed = false;
    /**
     * Maximum gap in ms between counted hook clicks, and also the delay before the counted action
     * fires.
     */
    private static final int DOUBLE_PRESS_DELAY = 400;


    @Override
    public void onReceive(Context context, Intent intent) {
        WakeLockHelper.acquireWakeLock(2000L);

        // The name of a secure-settings key is looked up reflectively; when it resolves and that
        // setting reads 3, the event is ignored entirely.
        String powermode = MusicStringUtil.getStaticVariableString("android.provider.MzSettings$Secure", "MZ_CURRENT_POWER_MODE");
        if (powermode != null) {
            int powerModeValue = Settings.Secure.getInt(context.getContentResolver(), powermode, 0);
            if (powerModeValue == 3) {
                Log.i("MediaButtonReceiver00", "powermode: " + powerModeValue + ", name: " + powermode);
                return;
            }
        }

        String intentAction = intent.getAction();
        Log.i("MediaButtonReceiver00", "intentAction:"+intentAction + " intent cmd:" + intent.getStringExtra("command"));
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventtime = event.getEventTime();

            Log.i("MediaButtonReceiver00", "keycode " + keycode + " action " + action);

            String command = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    command = "togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "stop";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "next";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "previous";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = "play";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = "pause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = "togglepause";
                    break;
            }

            if (command != null) {
                if (action == KeyEvent.ACTION_DOWN) {
                    // For a held key, only play and toggle commands react: once more than 200 ms
                    // separate the repeat from last, message 0 is posted and last is reset, so it
                    // is posted at most once per hold. Example: a press at 1000 queues toggle
                    // message 1 for 400 ms later; a repeat at 1300 is 300 ms on, clears message 1
                    // and launches the app.
                    if (down) {
                        if ("togglepause".equals(command)
                                || "play".equals(command)) {
                            if (last != 0 && eventtime - last > 200) {
                                mediaHandler.removeCallbacksAndMessages(null);
                                mediaHandler.sendMessage(mediaHandler.obtainMessage(0, context));
                                last = 0;
                            }
                        }
                    } else {
                        if (event.getRepeatCount() > 0) {
                            // Only consider the first event in a sequence, not the repeat events.
                            return;
                        }
                        // Used only by the non-hook branch, which adds the command extra.
                        Intent i = new Intent(context, PlaybackService.class);
                            if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                                // Traced: a click at 1000 with last 0 queues message 1 and sets
                                // last to 1000. A click at 1250 is 250 ms later, so it drops
                                // message 1, queues message 2 and sets doublePressed. A click at
                                // 1500 drops message 2, queues message 3 and resets last to 0. A
                                // gap of 400 ms or more starts over at one click.
                                if (eventtime - last < DOUBLE_PRESS_DELAY) {
                                    if (doublePressed) {
                                        mediaHandler.removeMessages(1);
                                        mediaHandler.removeMessages(2);
                                        // 快速连续点击三次，跳到上一首
                                        mediaHandler.sendEmptyMessageDelayed(3, DOUBLE_PRESS_DELAY);
                                        last = 0;
                                        doublePressed = false;
                                    } else {
                                        doublePressed = true;
                                        mediaHandler.removeMessages(1);
                                        mediaHandler.removeMessages(3);
                                        // 第二次点击，跳到下一首
                                        mediaHandler.sendEmptyMessageDelayed(2, DOUBLE_PRESS_DELAY);
                                        last = eventtime;
                                    }
                                } else {
                                    // 第一次click，响应暂停播放事件
                                    mediaHandler.removeMessages(2);
                                    mediaHandler.removeMessages(3);
                                    mediaHandler.sendEmptyMessageDelayed(1, DOUBLE_PRESS_DELAY);
                                    last = eventtime;
                                    doublePressed = false;
                                }
                            } else {
                                // Other media keys act at once, without click counting; they still
                                // set last, so holding a play key can trigger the launch.
                                i.putExtra("command", command);
                                dispatchCommand(context, i);
                                last = eventtime;
                                doublePressed = false;
                            }
                        // A fresh press re-arms the long-press launch and marks the key as held.
                        launched = false;
                        down = true;
                    }
                } else {
                    // On key up, an undelivered launch message is dropped and the next ACTION_DOWN
                    // counts as a new press.
                    mediaHandler.removeMessages(0);
                    down = false;
                }
            }
        } else if ("com.android.music.COMMAND".equals(intentAction)) {
            try{
                // Command intents are forwarded by their command extra, with no click counting.
                Intent i = new Intent(context, PlaybackService.class);
                i.putExtra("command", intent.getStringExtra("command"));
                dispatchCommand(context, i);
            } catch (Exception e) {
                // The exception is reported first; its stack trace is then printed through
                // ExceptionReporter.aroundPrintStackTrace, using a closure that holds this
                // receiver, the exception and the call descriptor, and anything thrown there is
                // rethrown as is.
                ExceptionReporter.getInstance().report(makeJoinPoint(e), e);
                JoinPoint callPoint = Factory.makeJP(printStackTraceJoinPoint, this, e);
                ExceptionReporter reporter = ExceptionReporter.getInstance();
                Object[] closureArgs = {this, e, callPoint};
                try {
                    reporter.aroundPrintStackTrace(new MediaButtonErrorHandlerA(closureArgs).linkClosureAndJoinPoint(4112), onReceiveJoinPoint);
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }
        }
    }

    /**
     * Prints the stack trace of e; the receiver and join point arguments are not used here.
     */
    static final void logException(MediaButtonIntentReceiver mediaButtonIntentReceiver, Exception e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * Known names become OperateReceiver action codes: togglepause 0, next 1, previous 2, play 4,
     * pause 5 and stop 6. Any other name, including a missing one, leaves action at -1, and the
     * intent goes straight to PlaybackService as a foreground service start.
     */
    private static void dispatchCommand(Context context, Intent intent) {
        String cmd = intent.getStringExtra("command");
        int action = -1;
        if ("togglepause".equals(cmd)) {
            action = 0;
        } else if ("pause".equals(cmd)) {
            action = 5;
        } else if ("play".equals(cmd)) {
            action = 4;
        } else if ("previous".equals(cmd)) {
            action = 2;
        } else if ("next".equals(cmd)) {
            action = 1;
        } else if ("stop".equals(cmd)) {
            action = 6;
        }
        
        if (action > -1) {
            OperateReceiver.sendOperateBroadcast(context, "Headset", action);
        } else {
            ContextCompat.startForegroundService(context, intent);
        }
    }

    // Lets a checked Throwable from the aspect pass through unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original Throwable propagates; the RuntimeException return type lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
    
    /**
     * Descriptors for the catch clause, the enclosing onReceive execution and the printStackTrace
     * call, all used when reporting.
     */
    private static JoinPoint.StaticPart initJoinPoint = null;
    private static JoinPoint.EnclosingStaticPart onReceiveJoinPoint = null;
    private static JoinPoint.StaticPart printStackTraceJoinPoint = null;

    static {
        // Static initializers run in textual order, so the null assignments above run first and
        // init() then fills the fields; if this block sat above them, the nulls would overwrite
        // what it sets.
        init();
    }

    /**
     * Wraps this receiver and the caught exception in a join point for the catch-clause
     * descriptor.
     */
    private JoinPoint makeJoinPoint(Exception e) {
        return Factory.makeJP(initJoinPoint, this, null, e);
    }

    private static void init() {
        Factory jpFactory = new Factory("MediaButtonIntentReceiver.java", MediaButtonIntentReceiver.class);
        initJoinPoint = jpFactory.makeSJP("exception-handler", jpFactory.makeCatchClauseSig("com.meizu.media.music.player.MediaButtonIntentReceiver",
        "java.lang.Exception", "e"), 198);
        onReceiveJoinPoint = jpFactory.makeESJP("method-execution", jpFactory.makeMethodSig("1", "onReceive", "com.meizu.media.music.player.MediaButtonIntentReceiver",
        "android.content.Context:android.content.Intent", "context:intent", "", "void"), 88);
        printStackTraceJoinPoint = jpFactory.makeSJP("method-call", jpFactory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 199);
    }
}
