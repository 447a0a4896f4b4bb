/*
 * Copies a whole InputStream to an OutputStream through buffered wrappers. On an IOException it
 * reports the exception to ExceptionReporter, then prints the stack trace through the reporter's
 * around advice, using a PrintStackTraceClosure that runs logIOException. The exception is not
 * rethrown, so callers cannot tell a failed copy from a finished one. Both streams are closed in
 * every case, including streams the caller supplied.
 */
package com.meizu.media.music.util;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class IOUtil {

    /**
     * Writes the content of the specified {@code InputStream} to the
     * specified {@code OutputStream} and closes the streams after
     * it's done.
     *
     * @param inputStream the {@code InputStream} to read data from.
     * @param outputStream the {@code OutputStream} to write data to.
     */
    public static void readWriteStream(InputStream inputStream, OutputStream outputStream) {
        // The message says buff, but this is thrown when either stream is null.
        if (inputStream == null || outputStream == null) {
            throw new IllegalArgumentException("buff == null");//$NON-NLS-1$
        }
        InputStream in = new BufferedInputStream(inputStream);
        OutputStream out = new BufferedOutputStream(outputStream);

        try {
            byte[] buf = new byte[1024];
            int n;
            // Copies in chunks of up to 1024 bytes and stops when read returns -1 at end of
            // stream, or 0.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            ExceptionReporter.aspectOf().handleException(Factory.makeJP(ioExceptionPoint, null, null, e), e);
            // e.printStackTrace() runs through the aspect's around advice
            JoinPoint printStackTraceJoinPoint = Factory.makeJP(printStackTracePoint, null, e);
            ExceptionReporter reporter = ExceptionReporter.aspectOf();
            Object[] closureState = {e, printStackTraceJoinPoint};
            // The closure state holds the exception and its call join point, in the order
            // PrintStackTraceClosure.run reads them.
            reporter.aroundPrintStackTrace(new PrintStackTraceClosure(closureState).linkClosureAndJoinPoint(16), readWriteStreamPoint);
        } finally {
            // Closing the buffered wrappers also closes the passed streams, even when the copy
            // failed.
            Utils.closeSilently(in);
            Utils.closeSilently(out);
        }
    }

    /**
     * Body that the around advice runs through PrintStackTraceClosure; the join point argument is
     * not used.
     */
    static final void logIOException(IOException e, JoinPoint jp) {
        e.printStackTrace();
    }

    private static JoinPoint.StaticPart ioExceptionPoint = null;
    private static JoinPoint.EnclosingStaticPart readWriteStreamPoint = null;
    private static JoinPoint.StaticPart printStackTracePoint = null;

    static {
        Factory factory = new Factory("IOUtil.java", IOUtil.class);
        ioExceptionPoint = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.IOUtil", "java.io.IOException", "e"), 35);
        readWriteStreamPoint = factory.makeESJP("method-execution", factory.makeMethodSig("9", "readWriteStream", "com.meizu.media.music.util.IOUtil", "java.io.InputStream:java.io.OutputStream", "inputStream:outputStream", "", "void"), 23);
        printStackTracePoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.io.IOException", "", "", "", "void"), 36);
    }
}
