package com.meizu.media.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 启动待处理的Intent，销毁时唤醒等待的线程
 */
public class WaitActivity extends Activity {

    private static JoinPoint.StaticPart interruptedHandlerPart = null;
    private static JoinPoint.EnclosingStaticPart actionForResultPart = null;
    private static JoinPoint.StaticPart printStackTraceCallPart = null;

    static {
        // The join point parts must exist before any woven handler runs, so they are built in the
        // static initializer.
        initJoinPoints();
    }

    private boolean firstResume = true;


    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity = null;
    private static WaitActivityInfo pendingInfo = null;
    private static final Object lock = new Object();

    // static join point parts used by the woven aspects
    private static void initJoinPoints() {
        Factory factory = new Factory("WaitActivity.java", WaitActivity.class);
        interruptedHandlerPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.activity.WaitActivity", "java.lang.InterruptedException", "e"), 38);
        actionForResultPart = factory.makeESJP("method-execution",
                factory.makeMethodSig("9", "actionForResult", "com.meizu.media.music.activity.WaitActivity",
                        "android.content.Context:com.meizu.media.music.activity.WaitActivity$WaitActivityInfo", "context:info",
                        "", "boolean"), 25);
        printStackTraceCallPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "printStackTrace", "java.lang.InterruptedException", "", "", "", "void"), 39);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pendingInfo must be set before this activity is created; its intent is launched
        // immediately.
        startActivity(pendingInfo.getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume follows onCreate. Any later resume means the user came back from the
        // started activity, so this one finishes.
        if(firstResume) {
            firstResume = false;
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentActivity = null;
        // Waiters are woken only after currentActivity is cleared, so a woken thread sees it as
        // null.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public static abstract class WaitActivityInfo {

        private Intent intent;

        public Intent getIntent() {
            return intent;
        }
    }
}
