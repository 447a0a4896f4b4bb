/*
 * Checks that a listener whose callbacks throw RemoteException does not break a broadcast through
 * PlaybackListenerProxy. It also checks that the stack trace still reaches System.err and that at
 * least one entry is logged under the ExceptionReporter tag. A dynamic proxy stands in for the
 * listener.
 */
package com.meizu.media.music.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaybackListenerProxyTest {

    @Test
    public void failedCallbackIsReportedAndStillPrintedThroughTheAspect() {
        final Binder binder = new Binder();
        // Only asBinder returns normally, always with the same Binder. Every other method throws,
        // so onVolumeChanged is sure to fail inside the broadcast.
        PlaybackListener listener = (PlaybackListener) Proxy.newProxyInstance(PlaybackListener.class.getClassLoader(),
                new Class<?>[] {PlaybackListener.class}, (proxy, method, args) -> {
                    if ("asBinder".equals(method.getName())) {
                        return binder;
                    }
                    throw new RemoteException("listener gone");
                });
        PlaybackListenerProxy listeners = new PlaybackListenerProxy();
        listeners.register(listener);

        // System.err is swapped for an autoflushing in-memory stream and restored in finally, so
        // an exception here cannot leave later tests printing into this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            listeners.onVolumeChanged(0.5f);
        } finally {
            System.setErr(err);
        }

        // The exception's text must appear in what was printed, and the reporter must have logged
        // too; the call itself returning is the first check.
        assertTrue(printed.toString().contains("android.os.RemoteException: listener gone"));
        assertFalse(ShadowLog.getLogsForTag("ExceptionReporter").isEmpty());
    }
}
