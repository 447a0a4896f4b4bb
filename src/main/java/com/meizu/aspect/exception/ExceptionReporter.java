package com.meizu.aspect.exception;

import android.util.Log;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * The exception-reporting aspect that the hand-woven code calls. Before each exception handler it
 * reports the caught exception with the place it was caught; around each printStackTrace call it
 * proceeds through the linked closure, so the original printStackTrace still runs.
 */
public class ExceptionReporter {
    private static final String TAG = "ExceptionReporter";
    private static final ExceptionReporter INSTANCE = new ExceptionReporter();

    public static ExceptionReporter aspectOf() {
        return INSTANCE;
    }

    public static ExceptionReporter getInstance() {
        return INSTANCE;
    }

    /** Before-handler advice: logs the caught exception with the handler's place in the code. */
    public void reportException(JoinPoint joinPoint, Throwable e) {
        JoinPoint.StaticPart part = joinPoint == null ? null : joinPoint.getStaticPart();
        Log.w(TAG, (part == null ? "exception handled" : part.toShortString() + " at " + part.getSourceLocation())
                + ": " + e);
    }

    public void report(JoinPoint joinPoint, Throwable e) {
        reportException(joinPoint, e);
    }

    public void handleException(JoinPoint joinPoint, Throwable e) {
        reportException(joinPoint, e);
    }

    public void onException(JoinPoint joinPoint, Throwable e) {
        reportException(joinPoint, e);
    }

    public void onCaughtException(JoinPoint joinPoint, Throwable e) {
        reportException(joinPoint, e);
    }

    public void onExceptionCaught(JoinPoint joinPoint, Throwable e) {
        reportException(joinPoint, e);
    }

    public void beforeExceptionHandled(JoinPoint joinPoint, Throwable e) {
        reportException(joinPoint, e);
    }

    public void onExceptionHandled(JoinPoint joinPoint, Throwable e) {
        reportException(joinPoint, e);
    }

    /** Around-advice on printStackTrace: proceeds, so the advised call runs as written. */
    public void aroundPrintStackTrace(ProceedingJoinPoint joinPoint, JoinPoint.StaticPart enclosing) {
        try {
            joinPoint.proceed();
        } catch (Throwable t) {
            throw ExceptionReporter.<RuntimeException>rethrow(t);
        }
    }

    public void onPrintStackTrace(ProceedingJoinPoint joinPoint, JoinPoint.StaticPart enclosing) {
        aroundPrintStackTrace(joinPoint, enclosing);
    }

    public void run(ProceedingJoinPoint joinPoint, JoinPoint.StaticPart enclosing) {
        aroundPrintStackTrace(joinPoint, enclosing);
    }

    // Passes on whatever the advised call throws, unwrapped.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
