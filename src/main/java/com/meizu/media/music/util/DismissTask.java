/*
 * Runnable that dismisses the dialog it holds and ignores a null dialog;
 * MusicDialogUtil.replaceDismissTask runs it on the main thread. If dismiss throws an Exception, a
 * join point built from the static parts is passed to ExceptionReporter.handleException. A
 * DismissDialogErrorClosure holding this task, the exception and the call join point then goes to
 * aroundPrintStackTrace. The static parts are created once in the static initializer, before any
 * instance runs.
 */
package com.meizu.media.music.util;

import android.app.Dialog;

import com.meizu.aspect.exception.ExceptionReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

final class DismissTask implements Runnable {
    private static JoinPoint.StaticPart exceptionHandlerPart = null;
    private static JoinPoint.EnclosingStaticPart runExecutionPart = null;
    private static JoinPoint.StaticPart printStackTraceCallPart = null;
    /**
     * Null is allowed; run then does nothing, which lets replaceDismissTask pass its dialog
     * unchecked.
     */
    final Dialog dialog;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MusicDialogUtil.java", DismissTask.class);
        exceptionHandlerPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.util.MusicDialogUtil$4", "java.lang.Exception", "e"),
                155);
        runExecutionPart = factory.makeESJP("method-execution",
                factory.makeMethodSig("1", "run", "com.meizu.media.music.util.MusicDialogUtil$4", "", "", "", "void"), 152);
        printStackTraceCallPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 157);
    }

    DismissTask(Dialog dialog) {
        this.dialog = dialog;

    }

    @Override
    public void run() {
        try {
            if (dialog != null) {
                try {
                    // Only an Exception is handled here; any other Throwable reaches the outer
                    // catch.
                    dialog.dismiss();
                } catch (Exception e) {
                    JoinPoint joinPoint = Factory.makeJP(exceptionHandlerPart, this, null, e);
                    ExceptionReporter.aspectOf().handleException(joinPoint, e);
                    JoinPoint callJoinPoint = Factory.makeJP(printStackTraceCallPart, this, e);
                    ExceptionReporter reporter = ExceptionReporter.aspectOf();
                    // DismissDialogErrorClosure depends on this order: task, exception, join
                    // point.
                    Object[] state = {this, e, callJoinPoint};
                    reporter.aroundPrintStackTrace(new DismissDialogErrorClosure(state).linkClosureAndJoinPoint(4112),
                            runExecutionPart);
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the caught throwable unchanged through sneakyThrow, so callers see the
            // exact original type.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Called from DismissDialogErrorClosure.run; only the exception is used.
     */
    static final void printError(DismissTask task, Exception e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
