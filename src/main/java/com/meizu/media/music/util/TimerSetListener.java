/*
 * Click listener for the timer dialog's single-choice items. The clicked index selects a value
 * from MusicDialogUtil.timerDurations, which is passed to
 * PlaybackServiceProxy.getProxy().setTimer. A RemoteException is reported to
 * ExceptionReporter.handleException and then, wrapped in a TimerSetErrorClosure, passed to
 * aroundPrintStackTrace. Either way the dialog is dismissed afterwards. The join point static
 * parts are built once in the static initializer.
 */
package com.meizu.media.music.util;

import android.content.DialogInterface;
import android.os.RemoteException;

import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.aspect.exception.ExceptionReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

final class TimerSetListener implements DialogInterface.OnClickListener{
    private static JoinPoint.StaticPart exceptionHandlerPart = null;
    private static JoinPoint.EnclosingStaticPart onClickExecutionPart = null;
    private static JoinPoint.StaticPart printStackTraceCallPart = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MusicDialogUtil.java", TimerSetListener.class);
        exceptionHandlerPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.util.MusicDialogUtil$7", "android.os.RemoteException", "e"), 357);
        onClickExecutionPart = factory.makeESJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.meizu.media.music.util.MusicDialogUtil$7",
                "android.content.DialogInterface:int", "dialog:which", "", "void"), 355);
        printStackTraceCallPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 358);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            try {
                // which must be 0 to 4, the timer dialog's item indexes; any other value throws
                // ArrayIndexOutOfBoundsException, which the outer catch rethrows. Example: the
                // third item, which 2, sets 30.
                PlaybackServiceProxy.getProxy().setTimer(MusicDialogUtil.timerDurations[which]);
            } catch (RemoteException e) {
                JoinPoint joinPoint = Factory.makeJP(exceptionHandlerPart, this, null, e);
                ExceptionReporter.aspectOf().handleException(joinPoint, e);
                JoinPoint callJoinPoint = Factory.makeJP(printStackTraceCallPart, this, e);
                ExceptionReporter reporter = ExceptionReporter.aspectOf();
                // TimerSetErrorClosure reads this order: listener, exception, join point.
                Object[] state = {this, e, callJoinPoint};
                reporter.aroundPrintStackTrace(new TimerSetErrorClosure(state).linkClosureAndJoinPoint(4112),
                        onClickExecutionPart);
            }
            // Runs after both success and a handled RemoteException, which triggers the timer
            // dialog's dismiss listener and clears MusicDialogUtil.timerDialog.
            dialog.dismiss();
        } catch (Throwable throwable) {
            // Any other throwable, including one from dismiss, is rethrown unchanged through
            // sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    static final void printError(TimerSetListener listener, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
