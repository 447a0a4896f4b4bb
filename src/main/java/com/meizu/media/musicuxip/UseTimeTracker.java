/*
 * Measures how long music is in use and how long a music page is shown, and records both as
 * statistics events.
 */
package com.meizu.media.musicuxip;

import android.os.RemoteException;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.player.PlaybackServiceProxy;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class UseTimeTracker {
    /**
     * The null initializers for the join-point fields run before the static block, since static
     * initialization follows text order. The block must stay below them so the built parts are not
     * overwritten.
     */
    private static JoinPoint.StaticPart exceptionHandlerPoint = null;
    private static final UseTimeTracker INSTANCE;
    private static JoinPoint.EnclosingStaticPart methodExecutionPoint = null;
    private static JoinPoint.StaticPart methodCallPoint = null;
    private long lastUseTime = 0;
    private long pageStartTime = 0;

    private static void initJoinPoints() {
        Factory joinPointFactory = new Factory("UseTimeUxip.java", UseTimeTracker.class);
        exceptionHandlerPoint = joinPointFactory.makeSJP("exception-handler", joinPointFactory.makeCatchClauseSig("com.meizu.media.musicuxip.UseTimeUxip", "android.os.RemoteException", "e"), 74);
        methodExecutionPoint = joinPointFactory.makeESJP("method-execution", joinPointFactory.makeMethodSig("a", "isUsingMusic", "com.meizu.media.musicuxip.UseTimeUxip", "", "", "", "boolean"), 67);
        methodCallPoint = joinPointFactory.makeSJP("method-call", joinPointFactory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 75);
    }

    static {
        initJoinPoints();
        INSTANCE = new UseTimeTracker();
    }

    public static UseTimeTracker getInstance() {
        return INSTANCE;
    }

    private UseTimeTracker() {
    }

    /**
     * lastUseTime is 0 while idle and otherwise marks the start of the span not yet reported.
     * Suppose it is 10,000 and a call at 10,500 finds elapsed 500, which is reported nothing and
     * kept. A call at 11,200 then reports 1,200 and restarts from there.
     */
    public synchronized void updateUseTime() {
        boolean tracking = true;
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - this.lastUseTime;
        if (this.lastUseTime <= 0) {
            tracking = false;
        }
        boolean isUsingMusic = isUsingMusic();
        if (isUsingMusic && tracking) {
            // Spans up to 1 second keep accumulating, and a span of 24 hours or more, or a
            // negative one from a clock change, restarts without being reported.
            if (elapsed > 1000 && elapsed < 86400000) {
                UsageStats.recordEvent(null, "action_use_time", UsageStats.toPropertyMap("common_data", String.valueOf(elapsed)));
                this.lastUseTime = currentTimeMillis;
            } else if (elapsed >= 86400000 || elapsed < 0) {
                this.lastUseTime = currentTimeMillis;
            }
        } else if (isUsingMusic && !tracking) {
            this.lastUseTime = currentTimeMillis;
        } else if (!isUsingMusic && tracking) {
            // When use stops, the open span is reported if it is positive and under 24 hours, and
            // tracking then goes idle.
            if (elapsed < 86400000 && elapsed > 0) {
                UsageStats.recordEvent(null, "action_use_time", UsageStats.toPropertyMap("common_data", String.valueOf(elapsed)));
            }
            this.lastUseTime = 0;
        } else if (!isUsingMusic && !tracking) {
            this.lastUseTime = 0;
        }
    }

    /**
     * Music counts as in use while any activity is current or the playback service reports
     * generalized playing. A RemoteException is passed to ExceptionReporter and gives false.
     */
    private static boolean isUsingMusic() {
        if (ActivityTracker.getCurrentActivity() != null) {
            return true;
        }
        try {
            if (PlaybackServiceProxy.getProxy().isGeneralizedPlaying()) {
                return true;
            }
        } catch (RemoteException e) {
            try {
                ExceptionReporter.aspectOf().onExceptionCaught(Factory.makeJP(exceptionHandlerPoint, null, null, e), e);
                // The closure lets ExceptionReporter's around advice go on to print the stack
                // trace.
                ExceptionReporter.aspectOf().aroundPrintStackTrace(new UseTimeClosure(new Object[]{e, Factory.makeJP(methodCallPoint, null, e)}).linkClosureAndJoinPoint(16), methodExecutionPoint);
            } catch (Throwable th) {
                throw rethrow$(th);
            }
        }
        return false;
    }

    static final void handleRemoteException(RemoteException remoteException, JoinPoint joinPoint) {
        remoteException.printStackTrace();
    }

    public void startPageTimer() {
        this.pageStartTime = System.currentTimeMillis();
    }

    /**
     * The generic cast lets any Throwable, checked ones included, be rethrown without wrapping.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }

    public void stopPageTimer() {
        // If startPageTimer was never called, pageStartTime is 0, so the elapsed time equals the
        // current epoch time, exceeds 24 hours and is not recorded.
        long currentTimeMillis = System.currentTimeMillis() - this.pageStartTime;
        this.pageStartTime = 0;
        if (currentTimeMillis < 86400000 && currentTimeMillis > 0) {
            UsageStats.recordEvent(null, "MusicPage_time", Long.valueOf(currentTimeMillis));
        }
    }
}
