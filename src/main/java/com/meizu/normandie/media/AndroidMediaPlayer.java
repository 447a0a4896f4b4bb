/*
 * Wraps an Android MediaPlayer so that its events reach native code. Each completion, prepared,
 * seek-complete and error event is relayed through a native callback that carries the handle set
 * by setMidiPlayer. The static block loads the messagehelper library and runs native_init before
 * any instance exists; the constructor registers the listeners and then passes native_setup a weak
 * reference to itself. Relays are skipped while the handle is 0 or after release, and the control
 * methods forward to MediaPlayer, doing nothing when it is null.
 */
package com.meizu.normandie.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.Keep;
import android.util.Log;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

@Keep
public class AndroidMediaPlayer {
    private static final String TAG = "AndroidMediaPlayer";

    static {
        System.loadLibrary("messagehelper");
        native_init();
    }

    private MediaPlayer mp = null;
    /**
     * Handle passed back on every relay; 0 means none has been set, so events are dropped until
     * setMidiPlayer is called.
     */
    private long mMidiPlayer = 0;
    /**
     * Set by release, after which no event is relayed to native code.
     */
    private boolean isReleased = false;

    public AndroidMediaPlayer() {
        mp = new MediaPlayer();

        // 设置各监听接口
        // 播放完成
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                Log.i(TAG, "onCompletion");
                onPlayComplete();
            }
        });
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG, "onPrepared");
                onPlayPrepared();
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer arg0) {
                Log.i(TAG, "onSeekComplete");
                onPlaySeekComplete();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int arg2) {
                Log.i(TAG, "onError:what:extra");
                onPlayError();
                // Returning true marks the error as handled, so MediaPlayer does not also fire
                // onCompletion after it.
                return true;
            }
        });
        // Runs last, once all listeners are in place; a weak reference is passed so the native
        // side's hold does not by itself keep this object reachable.
        native_setup(new WeakReference<AndroidMediaPlayer>(this));
    }

    public void setMidiPlayer(long midiPlayer) {
        mMidiPlayer = midiPlayer;
    }

    /*
     * Play complete callback
     */
    private void onPlayComplete() {
        // Dropped when no handle has been set or after release; the other three relays use the
        // same guard.
        if (mMidiPlayer != 0 && !isReleased) {
            _onPlayComplete(mMidiPlayer);
        }
    }

    /*
     * Play prepared callback
     */
    private void onPlayPrepared() {
        if (mMidiPlayer != 0 && !isReleased) {
            _onPlayPrepared(mMidiPlayer);
        }
    }

    /*
     * Play seek complete callback
     */
    private void onPlaySeekComplete() {
        if (mMidiPlayer != 0 && !isReleased) {
            _onPlaySeekComplete(mMidiPlayer);
        }
    }

    /*
     * Play error callback
     */
    private void onPlayError() {
        if (mMidiPlayer != 0 && !isReleased) {
            _onPlayError(mMidiPlayer);
        }
    }

    /*
     * Set source using string
     */
    public void setDataSource(String path) throws Exception {
        if (mp != null) {
            try {
                // Any failure is printed and rethrown as a plain Exception with a fixed message,
                // so callers learn only that the call failed, not the original type or cause.
                mp.setDataSource(path);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("setDatasource failed");
            }
        }
    }

    /*
     * Set source using file descriptor
     */
    public void setDataSource(FileDescriptor fd, long offset,
                              long length) throws Exception {
        if (mp != null) {
            try {
                mp.setDataSource(fd, offset, length);
            } catch (Exception e) {
                e.printStackTrace();
                // Same wrapping as the path form, with its own message so the two failures can be
                // told apart in logs.
                throw new Exception("setDatasource fd failed");
            }
        }
    }

    /*
     * Sync prepare
     */
    public void prepare() throws Exception {
        if (mp != null) {
            try {
                mp.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("prepare failded");
            }
        }
    }

    /*
     * Async prepare
     */
    public void prepareAsync() {
        if (mp != null) {
            mp.prepareAsync();
        }
    }

    /*
     * Start
     */
    public void start() {
        if (mp != null) {
            mp.start();
        }
    }

    /*
     * Stop
     */
    public void stop() {
        if (mp != null) {
            mp.stop();
        }
    }

    /*
     * Pause
     */
    public void pause() {
        if (mp != null) {
            mp.pause();
        }
    }

    /*
     * Reset
     */
    public void reset() {
        if (mp != null) {
            mp.reset();
        }
    }

    /*
     * Release
     */
    public void release() {
        // The flag is raised before MediaPlayer.release, so relays checked from this point on are
        // skipped.
        isReleased = true;
        if (mp != null) {
            mp.release();
        }
    }

    /*
     * Seek to some msec
     */
    public void seekTo(int msec) {
        if (mp != null) {
            mp.seekTo(msec);
        }
    }

    /*
     * Is playing?
     */
    public boolean isPlaying() {
        boolean ret = false;
        if (mp != null) {
            ret = mp.isPlaying();
        }

        return ret;
    }

    /**
     * Position and duration come back as 0 when there is no player.
     */
    public int getCurrentPosition() {
        int ret = 0;
        if (mp != null) {
            ret = mp.getCurrentPosition();
        }

        return ret;
    }

    public int getDuration() {
        int ret = 0;
        if (mp != null) {
            ret = mp.getDuration();
        }

        return ret;
    }

    public void setLooping(boolean looping) {
        if (mp != null) {
            mp.setLooping(looping);
        }
    }

    public boolean isLooping() {
        boolean ret = false;
        if (mp != null) {
            ret = mp.isLooping();
        }

        return ret;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mp != null) {
            mp.setVolume(leftVolume, rightVolume);
        }
    }

    public void setAudioStreamType(int type) {
        if (mp != null) {
            mp.setAudioStreamType(type);
        }
    }

    public int getAudioStreamType() {
        int ret = 0;
        // Returns STREAM_MUSIC regardless of what setAudioStreamType was given, since the chosen
        // type is not stored here.
        ret = AudioManager.STREAM_MUSIC;

        return ret;
    }

    public void setAudioSessionId(int sessionId) {
        if (mp != null) {
            mp.setAudioSessionId(sessionId);
        }
    }

    public int getAudioSessionId() {
        int ret = 0;
        if (mp != null) {
            ret = mp.getAudioSessionId();
        }

        return ret;
    }

    public void attachAuxEffect(int effectId) {
        if (mp != null) {
            mp.attachAuxEffect(effectId);
        }
    }

    public void setAuxEffectSendLevel(float level) {
        if (mp != null) {
            mp.setAuxEffectSendLevel(level);
        }
    }

    @Override
    protected void finalize() {
        // Hands cleanup to native_finalize when the object is garbage-collected; the MediaPlayer
        // itself is not released here, which needs an explicit release call.
        native_finalize();
    }

    private final native void native_finalize();

    private final native int native_setup(Object camera_this);

    private static final native void native_init();

    private native void _onPlayComplete(long midiPlayer);

    private native void _onPlayPrepared(long midiPlayer);

    private native void _onPlaySeekComplete(long midiPlayer);

    private native void _onPlayError(long midiPlayer);

}
