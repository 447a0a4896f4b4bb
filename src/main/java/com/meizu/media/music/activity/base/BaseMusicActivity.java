/*
 * Routes volume key presses to the playback service when it reports a DLNA device. Otherwise it
 * leaves them to normal key handling, which setVolumeControlStream points at the music stream. A
 * RemoteException from the service is reported to ExceptionReporter with a join point built from
 * static parts made once, and the key then falls back to local handling.
 */
package com.meizu.media.music.activity.base;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.PlaybackServiceProxy;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * base class for music activities. routes volume keys to a connected DLNA device.
 */
public abstract class BaseMusicActivity extends BaseUiActivity {

    /**
     * One descriptor per catch block: volume down and volume up.
     */
    private static JoinPoint.StaticPart volumeDownHandlerPart = null;
    private static JoinPoint.StaticPart volumeUpHandlerPart = null;

    static {
        initJoinPoints();
    }

    // static join point parts for the exception handlers below
    private static void initJoinPoints() {
        Factory factory = new Factory("BaseMusicActivity.java", BaseMusicActivity.class);
        volumeDownHandlerPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.activity.base.BaseMusicActivity", "android.os.RemoteException", "<missing>"),
                48);
        volumeUpHandlerPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.activity.base.BaseMusicActivity", "android.os.RemoteException", "<missing>"),
                63);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys that reach the default dispatch while this activity is in front adjust
        // STREAM_MUSIC.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean handled = false;
    	// Only ACTION_DOWN is checked, so the matching ACTION_UP of a routed key still goes to
    	// super. The key code is tested first, so KEYCODE_VOLUME_UP, for example, never calls
    	// tryVolumeDown.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && tryVolumeDown()) {
    			handled = true;
    		} else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && tryVolumeUp()) {
    		    handled = true;
    		}
    	}
        // A routed key stops here; any other event, or a volume key with no DLNA device, goes on
        // to the default dispatch.
        return handled || super.dispatchKeyEvent(event);
    }

    /**
     * True only when hasDlnaDevice() is true and turnVolumeDown() completes without a
     * RemoteException.
     */
    private static boolean tryVolumeDown() {
    	IPlaybackService proxy = PlaybackServiceProxy.getProxy();
        try {
	    	if(proxy.hasDlnaDevice()) {
	    		proxy.turnVolumeDown();
	    		return true;
	    	}
        } catch (RemoteException e) {
            // Reported rather than rethrown, so the method returns false and the key changes the
            // local music volume instead.
            JoinPoint joinPoint = Factory.makeJP(volumeDownHandlerPart, null, null, e);
            ExceptionReporter.aspectOf().report(joinPoint, e);
        }
    	return false;
    }

    private static boolean tryVolumeUp() {
    	IPlaybackService proxy = PlaybackServiceProxy.getProxy();
        try {
        	if(proxy.hasDlnaDevice()) {
        		proxy.turnVolumeUp();
        		return true;
        	}
        } catch (RemoteException e) {
            JoinPoint joinPoint = Factory.makeJP(volumeUpHandlerPart, null, null, e);
            ExceptionReporter.aspectOf().report(joinPoint, e);
        }
    	return false;
    }
}
