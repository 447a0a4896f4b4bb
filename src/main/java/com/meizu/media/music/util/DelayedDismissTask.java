/*
 * Runnable that shows the dialog it holds when run, despite its name, and does nothing for a null
 * dialog. MusicDialogUtil.postDismissDelayed posts it with a delay. If DialogHelper.show throws an
 * Exception, run builds join points from the static parts prepared in the static initializer and
 * passes the exception to ExceptionReporter.handleException. It then hands
 * ExceptionReporter.aroundPrintStackTrace a ShowDialogErrorClosure whose state carries this task,
 * the exception and the call join point, so the stack trace can be printed through printError.
 */
package com.meizu.media.music.util;

import android.app.Dialog;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.util.dialog.DialogHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

final class DelayedDismissTask implements Runnable {
    /**
     * The three static parts describe the catch clause, the enclosing run method and the
     * printStackTrace call; they are filled once by initJoinPoints and shared by every instance.
     */
    private static JoinPoint.StaticPart exceptionHandlerPart = null;
    private static JoinPoint.EnclosingStaticPart runExecutionPart = null;
    private static JoinPoint.StaticPart printStackTraceCallPart = null;
    /**
     * May be null; run then skips showing.
     */
    final Dialog dialog;

    static {
        // Runs at class initialization, so the static parts exist before any run can build a join
        // point from them.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MusicDialogUtil.java", DelayedDismissTask.class);
        exceptionHandlerPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.util.MusicDialogUtil$3", "java.lang.Exception", "e"),
                133);
        runExecutionPart = factory.makeESJP("method-execution",
                factory.makeMethodSig("1", "run", "com.meizu.media.music.util.MusicDialogUtil$3", "", "", "", "void"), 130);
        printStackTraceCallPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 135);
    }

    DelayedDismissTask(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            if (dialog != null) {
                try {
                    DialogHelper.show(dialog);
                } catch (Exception e) {
                    JoinPoint joinPoint = Factory.makeJP(exceptionHandlerPart, this, null, e);
                    ExceptionReporter.aspectOf().handleException(joinPoint, e);
                    JoinPoint callJoinPoint = Factory.makeJP(printStackTraceCallPart, this, e);
                    ExceptionReporter reporter = ExceptionReporter.aspectOf();
                    // ShowDialogErrorClosure reads index 0 as the task, 1 as the exception and 2
                    // as the join point, so this order must not change.
                    Object[] state = {this, e, callJoinPoint};
                    reporter.aroundPrintStackTrace(new ShowDialogErrorClosure(state).linkClosureAndJoinPoint(4112),
                            runExecutionPart);
                }
            }
        } catch (Throwable throwable) {
            // Anything thrown while showing or reporting, including an Error or an exception from
            // the reporter, is rethrown unchanged instead of being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reached through ShowDialogErrorClosure.run; it prints the stack trace and ignores task and
     * joinPoint.
     */
    static final void printError(DelayedDismissTask task, Exception e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable is thrown as is without a
     * throws clause; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...), and nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
