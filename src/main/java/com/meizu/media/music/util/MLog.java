/*
 * Logging helpers that write to Logcat and, in debug mode, append timestamped lines to a file in
 * the app's external data directory. logInfo adds the caller's stack frame to the message, and the
 * debug, warn and error helpers all go through writeFileLog. writeFileLog reports each exception
 * to ExceptionReporter through join points built once by initJoinPoints in the class's static
 * initializer. Caught IOExceptions and Exceptions end with a stack-trace closure
 * (IoExceptionPrinter or ExceptionPrinter) that calls back into handleIoException or
 * handleException. The package name is shared static state that is looked up lazily on the first
 * file write.
 */
package com.meizu.media.music.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.music.MusicApplication;
import com.meizu.aspect.exception.ExceptionReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MLog{
    /**
     * Cached package name used to build the log directory path. It stays empty until a lookup
     * succeeds, so each write retries the lookup until one does.
     */
    private static    String   packageName ;

    /**
     * All five flags start equal to DebugConfig.debugMode through the chained assignment below.
     * Within this class only infoEnabled is read.
     */
    public static boolean enabled;
    public static boolean debugEnabled;
    public static boolean infoEnabled;
    public static boolean warnEnabled;
    public static boolean errorEnabled;
    static{
        enabled = DebugConfig.debugMode;
        debugEnabled = enabled;
        infoEnabled = debugEnabled;
        warnEnabled = infoEnabled;
        errorEnabled = warnEnabled;
    }

    public static final void requireNonEmpty(String listToCheck){
        if(TextUtils.isEmpty(listToCheck))
        {
            return;
        }
    }

    /**
     * Logcat output is unconditional, while the file write is gated on debug mode inside
     * writeFileLog.
     */
    public static final void logDebug(String msg){
        Log.d("MzMusic",msg);
        writeFileLog(msg);
    }

    public static final void logWarn(String msg){
        Log.w("MzMusic",msg);
        writeFileLog(msg);
    }

    public static final void logError(String msg){
        Log.e("MzMusic",msg);
        writeFileLog(msg);
    }

    /**
     * Returns without logging when infoEnabled is false. Otherwise the message is prefixed with
     * the caller's location and a "--->" separator.
     */
    public static void logInfo(String tag, String msg) {
        if (!MLog.infoEnabled) {
            return;
        }
        StackTraceElement caller = MLog.callerElement();
        String str = formatLocation(caller);
        StringBuilder builder = new StringBuilder();
        builder.append(str);
        builder.append("--->");
        builder.append(msg);
        android.util.Log.i(tag, builder.toString());
    }

    /**
     * Picks a frame at a fixed depth of the current stack, so the result depends on exactly how
     * many frames lie between this call and the code that called logInfo. Adding or removing a
     * wrapper method in that chain would report the wrong frame.
     */
    private static StackTraceElement callerElement() {
        return Thread.currentThread().getStackTrace()[4];
    }

    private static String formatLocation(StackTraceElement stackTraceElement) {
        String name = stackTraceElement.getClassName();

        return "MzMusic:" + String.format("",
                name.substring(name.lastIndexOf(".") + 1), stackTraceElement.getMethodName(), stackTraceElement.getLineNumber());
    }

    @SuppressLint({"DefaultLocale"})
    public static void writeFileLog(String msg) {
        try {

            // File logging happens only in debug mode, and this check runs before any package
            // lookup or file access.
            if(!DebugConfig.debugMode){
                return;
            }

            // Each enclosing handler reports the exception before it is rethrown; the outermost one prints it.
            try {
                File f;
                try {
                    try {
                        // An IllegalArgumentException from the lookup is reported and swallowed,
                        // which leaves packageName empty so the check below logs an error and
                        // returns without writing.
                        if(TextUtils.isEmpty(packageName)) {
                            try {
                                packageName = MusicApplication.getInstance().getPackageName();
                            }
                            catch (IllegalArgumentException e) {
                                JoinPoint joinPoint = Factory.makeJP(packageNameExceptionPoint, null, null, e);
                                ExceptionReporter.aspectOf().onExceptionCaught(joinPoint, e);
                            }
                        }

                        if(TextUtils.isEmpty(packageName)){
                            Log.e("MzMusic", "cant get package name while write file log!");
                            return;
                        }
                    } catch (Exception e) {
                        JoinPoint joinPoint = Factory.makeJP(exceptionPointA, null, null, e);
                        ExceptionReporter.aspectOf().onExceptionCaught(joinPoint, e);
                        throw e;
                    }

                    // For a package name "a.b" the directory is the external storage root followed
                    // by /Android/data/a.b/.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/";
                    File files = new File(path);
                    if (!files.exists() || !files.isDirectory()) {
                        // The mkdir result is ignored; if the directory still does not exist,
                        // createNewFile below throws an IOException that is reported by the
                        // handler after this block.
                        files.mkdir();
                    }

                    f = new File(path + "mz_music_log");
                    if (!f.exists()) {
                        // When creation reports false, the method returns without writing.
                        if (!f.createNewFile()) return;
                    }
                } catch (IOException e) {
                    JoinPoint joinPoint = Factory.makeJP(ioExceptionPointB, null, null, e);
                    ExceptionReporter.aspectOf().onExceptionCaught(joinPoint, e);
                    throw e;
                } catch (Exception e) {
                    JoinPoint joinPoint = Factory.makeJP(exceptionPointB, null, null, e);
                    ExceptionReporter.aspectOf().onExceptionCaught(joinPoint, e);
                    throw e;
                }

                try {
                    boolean append = true;
                    // The cap is 1024 * 1024 = 1,048,576 bytes. Once the file is larger than that,
                    // it is opened without append, so the next line replaces the whole contents
                    // and logging starts over.
                    if (f.length() > 1024 * 1024) append = false;

                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so 1 is added to make January 1.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DATE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    int second = calendar.get(Calendar.SECOND);

                    String str = "[" + String.format("", year, month, day, hour, minute, second) + "]";

                    // The trailing newline keeps each message on its own line in the file.
                    msg = str + msg + "\n";

                    FileOutputStream fos=null;
                    try {
                        fos = new FileOutputStream(f, append);
                        // getBytes uses the platform default charset.
                        fos.write(msg.getBytes());
                    }
                    finally {
                        // The stream is closed even when the write fails; an IOException from
                        // close reaches the handler below like a write failure.
                        if(fos!=null){
                            fos.close();
                        }
                    }
                } catch (IOException e) {
                    JoinPoint joinPoint = Factory.makeJP(ioExceptionPointA, null, null, e);
                    ExceptionReporter.aspectOf().onExceptionCaught(joinPoint, e);
                    // A failure while writing is reported at this handler and again at the
                    // enclosing IOException handler, and then rethrown to the outer catch.
                    JoinPoint outerJoinPoint = Factory.makeJP(ioExceptionPointB, null, null, e);
                    ExceptionReporter.aspectOf().onExceptionCaught(outerJoinPoint, e);
                    throw e;
                }

            } catch (IOException e) {
                JoinPoint joinPoint = Factory.makeJP(ioExceptionPointC, null, null, e);
                ExceptionReporter.aspectOf().onExceptionCaught(joinPoint, e);
                JoinPoint printJoinPoint = Factory.makeJP(ioPrintStackTracePoint, null, e);
                ExceptionReporter reporter = ExceptionReporter.aspectOf();
                Object[] state = {e, printJoinPoint};
                // The closure carries the exception and a printStackTrace call join point; when
                // the reporter runs it, handleIoException prints the stack trace.
                reporter.aroundPrintStackTrace(new IoExceptionPrinter(state).linkClosureAndJoinPoint(16), writeFileLogExecution);
            } catch (Exception e) {
                JoinPoint joinPoint = Factory.makeJP(exceptionPointC, null, null, e);
                ExceptionReporter.aspectOf().onExceptionCaught(joinPoint, e);
                JoinPoint printJoinPoint = Factory.makeJP(printStackTracePoint, null, e);
                ExceptionReporter reporter = ExceptionReporter.aspectOf();
                Object[] state = {e, printJoinPoint};
                reporter.aroundPrintStackTrace(new ExceptionPrinter(state).linkClosureAndJoinPoint(16), writeFileLogExecution);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

    }

    /**
     * Builds the static join-point parts that the catch handlers in writeFileLog pass to
     * Factory.makeJP. It has to run before any write, which the static block at the end of the
     * class ensures.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MLog.java", MLog.class);
        packageNameExceptionPoint= factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MLog", "java.lang.IllegalArgumentException", "<missing>"), 117);
        ioExceptionPointA = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MLog", "java.io.IOException", "e"), 167);
        ioExceptionPointB = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MLog", "java.io.IOException", "e"), 167);
        ioExceptionPointC = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MLog", "java.io.IOException", "e"), 167);
        writeFileLogExecution = factory.makeESJP("method-execution", factory.makeMethodSig("9", "writeFileLog", "com.meizu.media.music.util.MLog", "java.lang.String", "msg", "", "void"), 111);
        ioPrintStackTracePoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.io.IOException", "", "", "", "void"), 168);
        exceptionPointA = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MLog", "java.lang.Exception", "e"), 169);
        exceptionPointB = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MLog", "java.lang.Exception", "e"), 169);
        exceptionPointC = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MLog", "java.lang.Exception", "e"), 169);
        printStackTracePoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 170);
    }

    /**
     * These stay null until initJoinPoints runs.
     */
    private static JoinPoint.StaticPart packageNameExceptionPoint = null;
    private static JoinPoint.StaticPart ioExceptionPointA = null;
    private static JoinPoint.StaticPart ioExceptionPointB = null;
    private static JoinPoint.StaticPart ioExceptionPointC = null;
    private static JoinPoint.EnclosingStaticPart writeFileLogExecution = null;
    private static JoinPoint.StaticPart ioPrintStackTracePoint = null;
    private static JoinPoint.StaticPart exceptionPointA = null;
    private static JoinPoint.StaticPart exceptionPointB = null;
    private static JoinPoint.StaticPart exceptionPointC = null;
    private static JoinPoint.StaticPart printStackTracePoint = null;

    /**
     * Target of IoExceptionPrinter.run. It prints the stack trace and does not use the join point.
     */
    static final void handleIoException(IOException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    static final void handleException(Exception e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    static {
        initJoinPoints();
    }
}
