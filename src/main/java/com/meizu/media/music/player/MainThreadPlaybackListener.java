/*
 * Receives playback-service callbacks on the PlaybackListener binder stub and re-posts each one
 * through ThreadUtils.runOnMainThread to a matching InMainThread hook. Every hook has an empty
 * body here, so a subclass overrides only the events it reacts to. Arguments are captured in final
 * parameters for the posted Runnable, and no state is kept between calls.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import com.meizu.media.music.player.playunit.IPlayUnit;
import com.meizu.media.music.util.ThreadUtils;
import com.meizu.normandie.dlna.utils.DlnaDevice;

import java.util.List;

/**
 * Each binder-facing override below forwards to exactly one hook with the same arguments, so
 * overriding a hook is the only way to react to that event.
 */
public class MainThreadPlaybackListener extends PlaybackListener.Stub {
    /**
     * The default hooks do nothing; an event whose hook is not overridden is still posted to the
     * main thread and then discarded.
     */
    public void onID3InfoChangedInMainThread(String address, String title, String album, String artist, long albumId, String dNumber) { }
    public void onPlaylistPositionChangedInMainThread(int listPos) {}
    public void onPlaylistChangedInMainThread(int size) {}
    public void onMetaDataChangedInMainThread(String artist, int trackId, int albumId) {}
    public void onPositionChangedInMainThread(int position) {}
    public void onAudioSessionIdChangedInMainThread(int id) {}
    public void onPlayStateChangedInMainThread(int state, String path) {}
    public void onPlayModeChangedInMainThread() {}
    public void onTimerStateChangedInMainThread(int timerState, int timerType) {}
    public void onDeviceChangedInMainThread(String deviceId) {}
    public void onDeviceListChangedInMainThread(List<DlnaDevice> DlnaDeviceList){}
    public void onVolumeChangedInMainThread(float volume) {}
    public void onBufferStateChangedInMainThread(int state) {}
    public void onPlayUnitChangedInMainThread(IPlayUnit playingParent) { }
    /**
     * Receives the value passed to onPlayDirection, where the parameter is named direction.
     */
    public void onPlayDirectionInMainThread(int currentDirection) {
    }
    /**
     * Receives the isStart argument of onRoamingStateChanged under the name isRoaming.
     */
    public void onRoamingStateChangedInMainThread(int isRoaming){
    }

    @Override
    public void onID3InfoChanged(final String address, final String title, final String album, final String artist, final long albumId, final String dNumber) {
        // The anonymous Runnable captures the six final parameters, which is how they reach the
        // posted hook; every callback below repeats this pattern.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onID3InfoChangedInMainThread(address, title, album, artist, albumId, dNumber);

            }
        });
    }

    @Override
    public void onPlaylistPositionChanged(final int listPos) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onPlaylistPositionChangedInMainThread(listPos);
            }
        });

    }

    @Override
    public void onPlaylistChanged(final int size) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onPlaylistChangedInMainThread(size);
            }
        });

    }

    @Override
    public void onMetaDataChanged(final String artist, final int trackId, final int albumId) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onMetaDataChangedInMainThread(artist, trackId, albumId);
            }
        });

    }

    @Override
    public void onPositionChanged(final int position) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onPositionChangedInMainThread(position);
            }
        });

    }

    @Override
    public void onAudioSessionIdChanged(final int id) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onAudioSessionIdChangedInMainThread(id);
            }
        });

    }

    @Override
    public void onPlayStateChanged(final int state, final String path) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onPlayStateChangedInMainThread(state, path);
            }
        });

    }

    @Override
    public void onTimerStateChanged(final int timerState, final int timerType) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onTimerStateChangedInMainThread(timerState, timerType);
            }
        });

    }

    @Override
    public void onDeviceChanged(final String deviceId) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onDeviceChangedInMainThread(deviceId);
            }
        });

    }

    /**
     * The hook receives the same list object this method got; no copy is made here.
     */
    @Override
    public void onDeviceListChanged(final List<DlnaDevice> DlnaDeviceList){
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onDeviceListChangedInMainThread(DlnaDeviceList);
            }
        });

    }

    @Override
    public void onVolumeChanged(final float volume) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onVolumeChangedInMainThread(volume);
            }
        });

    }

    @Override
    public void onBufferStateChanged(final int state) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onBufferStateChangedInMainThread(state);
            }
        });
    }

    /**
     * This callback has no arguments, so the posted hook learns only that the mode changed.
     */
    @Override
    public void onPlayModeChanged() throws RemoteException {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onPlayModeChangedInMainThread();
            }
        });
    }

    @Override
    public void onPlayUnitChanged(final IPlayUnit playingParent) throws RemoteException {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onPlayUnitChangedInMainThread(playingParent);
            }
        });
    }

    @Override
    public void onPlayDirection(final int direction) throws RemoteException {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onPlayDirectionInMainThread(direction);
            }
        });
    }

    /**
     * The isStart value is forwarded unchanged to the hook's isRoaming parameter.
     */
    @Override
    public void onRoamingStateChanged(final int isStart) throws RemoteException {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onRoamingStateChangedInMainThread(isStart);
            }
        });
    }
}
