/*
 * Starts an intent handed in by another thread and blocks that thread until the user is back.
 * actionForResult stores the info in static pendingInfo, launches WaitActivity and waits on lock.
 * onCreate then launches pendingInfo's intent, the second onResume finishes the activity, and
 * onDestroy calls notifyAll on lock to release the waiter. The static join-point parts are built
 * once in the static initializer and describe the catch block to ExceptionReporter.
 */
package com.meizu.media.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.aspect.exception.ExceptionReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 启动待处理的Intent，销毁时唤醒等待的线程
 */
public class WaitActivity extends Activity {

    /**
     * Descriptors of the InterruptedException handler, the actionForResult execution and the
     * printStackTrace call; initJoinPoints fills them before any method of the class runs.
     */
    private static JoinPoint.StaticPart interruptedHandlerPart = null;
    private static JoinPoint.EnclosingStaticPart actionForResultPart = null;
    private static JoinPoint.StaticPart printStackTraceCallPart = null;

    static {
        initJoinPoints();
    }

    /**
     * Per instance; tells the resume right after onCreate apart from the resume on coming back
     * from the launched intent.
     */
    private boolean firstResume = true;


    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity = null;
    /**
     * Shared between the waiting thread and the activity; written under lock before startActivity,
     * so onCreate finds it.
     */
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

    /**
     * Starts info's intent through this activity and waits until the activity is destroyed (the
     * user came back from what it started). Called from a worker thread: the main thread runs the
     * activity. False when the wait is interrupted.
     */
    public static boolean actionForResult(Context context, WaitActivityInfo info) {
        synchronized (lock) {
            pendingInfo = info;
            Intent intent = new Intent(context, WaitActivity.class);
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the new screen in its own
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            try {
                // onDestroy needs the lock to wake this thread, so it cannot do so before the wait.
                lock.wait();
            } catch (InterruptedException e) {
                // The interrupt is reported to ExceptionReporter with a join point built from the
                // static parts. The printStackTrace call is passed to aroundPrintStackTrace
                // wrapped in a closure whose run prints the trace held in state[0].
                ExceptionReporter.aspectOf().onExceptionCaught(Factory.makeJP(interruptedHandlerPart, null, null, e), e);
                ExceptionReporter.aspectOf().aroundPrintStackTrace(new AroundClosure(new Object[]{e, Factory.makeJP(printStackTraceCallPart, null, e)}) {
                    @Override
                    public Object run(Object[] args) {
                        ((InterruptedException) state[0]).printStackTrace();
                        return null;
                    }
                }.linkClosureAndJoinPoint(16), actionForResultPart);
                // False tells the caller that the wait ended by interrupt, not by the activity
                // being destroyed.
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires pendingInfo to have been set by actionForResult before this activity is
        // created.
        startActivity(pendingInfo.getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: onCreate starts the intent and the first onResume only clears the flag; when
        // the launched screen closes, onResume runs again and finish() leads to onDestroy.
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
        // notifyAll under lock releases the thread blocked in actionForResult, which then returns
        // true.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Carries the intent that WaitActivity starts; only getIntent is read here.
     */
    public static abstract class WaitActivityInfo {

        private Intent intent;

        public Intent getIntent() {
            return intent;
        }
    }
}
