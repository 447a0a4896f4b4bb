/*
 * Extends MediaPlayer so that, once a renderer device id is set, playback commands go out as UPnP
 * AVTransport and RenderingControl actions through the DLNA service; with no device id, each
 * overridden player call defers to the superclass. Setting a data source works out a MIME type
 * from the extension, builds DIDL-Lite metadata, gets a playable URL and sends SetAVTransportURI,
 * whose reply fires onPrepared. That same step starts a main-looper poll that asks for transport
 * state, volume and position every 300 ms. One shared callback folds the replies into cached
 * fields that the getters return. It also replays the track or reports completion after an
 * unexpected stop, applies seeks held back until playback, and reports lost focus when another
 * sender's URI appears. Failed calls go to processDlnaError, which stops polling, drops the device
 * and notifies the error listener.
 */
package com.meizu.normandie.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.Log;

import com.meizu.normandie.dlna.service.DlnaService;
import com.meizu.normandie.dlna.service.IDlnaCallback;
import com.meizu.normandie.dlna.service.IDlnaService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class DlnaMediaPlayer extends MediaPlayer {
    private static final String TAG = "DlnaMediaPlayer";

    public static final String DIDL_KEY = "didl";
    public static final String TITLE_KEY = "title";
    public static final String ARTIST_KEY = "artist";
    public static final String ALBUM_KEY = "album";
    public static final String MIMETYPE_KEY = "mimetype";
    public static final String DURATION_KEY = "duration";
    public static final String URL_KEY = "url";
    /**
     * Message code for the repeating status poll posted to mHandler.
     */
    private static final int DLNA_SUBSCRIBE = 3485;
    /**
     * One of the PO_ constants; PO_MUSIC makes extension lookups use the audio-only table.
     */
    private int mPlayerObjectType = 0;
    /**
     * Null means local playback: every override checks this first and falls through to
     * MediaPlayer.
     */
    protected String mDeviceId = null;
    /**
     * Last transport state reported by the renderer, as a PlaybackStateEnum value, or 0 when the
     * state string was not recognised.
     */
    private int mPlaybackState = PlaybackStateEnum.NO_MEDIA_PRESENT;
    /**
     * Position in ms shown to callers; it may be extrapolated from the clock or wrapped by the
     * duration.
     */
    private int mPosition = 0;
    /**
     * Position as last reported by the renderer or extrapolated, without the wrap by duration; a
     * stop after playing restores mPosition from it.
     */
    private int mLastPosition = 0;
    /**
     * Volume on a 0 to 100 scale, updated both by polled replies and by local setVolume calls.
     */
    private int mVolume = -30;
    private int mDuration = 0;
    /**
     * Target in ms of the last completed seek, rounded down to whole seconds, or -1; used to
     * decide whether a stop means the end of the track.
     */
    private long mSeekPos = -1;
    public static final int DLNA_ERROR_LOSTFOCUS = -9999;
    public static final int DLNA_ERROR_REMOTE_PAUSE_ITSELF = -9998;

    /**
     * Number of polls in a row that reported the same RelTime; after ten such polls the position
     * is advanced from the clock instead.
     */
    private int mCount = 0;
    /**
     * Wall-clock time of the last position update, the base for extrapolating the position.
     */
    private long mLastTimeMs = 0;
    /**
     * Set once position extrapolation has started, so later identical RelTime replies keep
     * extrapolating at once.
     */
    private boolean mPositionInvaild = false;

    /**
     * Maps the first five characters of a MIME type to a UPnP item class for the DIDL metadata,
     * for example "video/mp4" to "object.item.videoItem".
     */
    private static Map<String, String> mMediaClass = new HashMap<String, String>() {
        {
            put("video", "object.item.videoItem");
            put("audio", "object.item.audioItem.musicTrack");
            put("image", "object.item.imageItem.photo");
        }
    };

    /**
     * URI this player last sent in SetAVTransportURI; compared with the renderer's TrackURI to
     * detect that another sender took over.
     */
    private String mUriSent = null;
    /**
     * Most recent TrackURI seen while playing, so each new URI is checked only once.
     */
    private String mLatestUri = null;
    /**
     * Path given to the last setDataSourceWithInfo, reused by replay().
     */
    private String mPath = null;
    /**
     * Set by replay() so the reply to SetAVTransportURI starts playback instead of calling
     * onPrepared.
     */
    private boolean mReplay = false;
    /**
     * True after dlnaStop and false after dlnaPlay; a STOPPED state reported while this is true is
     * not answered with a replay.
     */
    private boolean mStopRequested = false;
    /**
     * Set by callAction when an error has already been posted, so setDataSourceWithInfo does not
     * also throw.
     */
    private boolean mErrorPosted = false;
    /**
     * MIME type derived in dlnaSetDataSource; stays null when the caller supplied a full type with
     * a slash.
     */
    private String mMimeType = null;
    private OnPreparedListener mPreparedListener = null;
    private OnSeekCompleteListener mSeekCompleteListener = null;
    private OnErrorListener mErrorListener = null;
    private OnCompletionListener mCompletionListener = null;
    private OnInfoListener mInfoListener = null;
    private boolean mTryingToPlay = false;
    private boolean mTryingToPause = false;
    /**
     * Seek target in ms held until the renderer reports PLAYING, or -1 when none is pending.
     */
    private long mPositionToSeek = -1;

    /**
     * Extension-to-MIME table used for any player type; keys are lower case, and lookups
     * lower-case the extension first.
     */
    private static Map<String, String> mMediaMime = new HashMap<String, String>() {
        {
            // image
            put("bmp", "image/bmp");
            put("ico", "image/x-icon");
            put("gif", "image/gif");
            put("jpeg", "image/jpeg");
            put("jpg", "image/jpeg");
            put("jpe", "image/jpeg");
            put("pcd", "image/x-ms-bmp");
            put("png", "image/png");
            put("pnm", "image/x-portable-anymap");
            put("ppm", "image/x-portable-pixmap");
            put("qti", "image/x-quicktime");
            put("qtf", "image/x-quicktime");
            put("qtif", "image/x-quicktime");
            put("tif", "image/tiff");
            put("tiff", "image/tiff");
            // audio
            put("aac", "audio/x-aac");
            put("ac3", "audio/x-ac3");
            put("aif", "audio/aiff");
            put("aiff", "audio/aiff");
            put("at3p", "audio/x-atrac3");
            put("au", "audio/basic");
            put("snd", "audio/basic");
            put("dts", "audio/x-dts");
            put("rmi", "audio/midi");
            put("mid", "audio/midi");
            put("mp1", "audio/mp1");
            put("mp2", "audio/mp2");
            put("mp3", "audio/mpeg");
            put("m4a", "audio/mp4");
            put("ogg", "audio/x-ogg");
            put("wav", "audio/wav");
            put("pcm", "audio/l16");
            put("lpcm", "audio/l16");
            put("l16", "audio/l16");
            put("wma", "audio/x-ms-wma");
            put("mka", "audio/mpeg");
            put("ra", "audio/x-pn-realaudio");
            put("rm", "audio/x-pn-realaudio");
            put("ram", "audio/x-pn-realaudio");
            put("flac", "audio/flac");
            put("ape", "audio/ape");
            // video
            put("asf", "video/x-ms-asf");
            put("avc", "video/avi");
            put("avi", "video/avi");
            put("dv", "video/x-dv");
            put("divx", "video/avi");
            put("wmv", "video/x-ms-wmv");
            put("mjpg", "video/x-motion-jpeg");
            put("mjpeg", "video/x-motion-jpeg");
            put("mpeg", "video/mpeg");
            put("mpg", "video/mpeg");
            put("mpe", "video/mpeg");
            put("mp2p", "video/mp2p");
            put("vob", "video/mp2p");
            put("mp2t", "video/mp2t");
            put("m1v", "video/mpeg");
            put("m2v", "video/mpeg2");
            put("mpg2", "video/mpeg2");
            put("mpeg2", "video/mpeg2");
            put("mp4", "video/mp4");
            put("m4v", "video/mp4");
            put("m4p", "video/mp4");
            put("mp4ps", "video/x-nerodigital-ps");
            put("ts", "video/mpeg2");
            put("ogm", "video/mpeg");
            put("mkv", "video/mpeg");
            put("rmvb", "video/mpeg");
            put("mov", "video/quicktime");
            put("hdmov", "video/quicktime");
            put("qt", "video/quicktime");
            put("bin", "video/mpeg2");
            put("iso", "video/mpeg2");
            put("flv", "video/flv");
            put("3gp", "video/3gpp");
        }
    };

    /**
     * Audio-only table used when the player type is PO_MUSIC; it maps "3gp" to an audio type where
     * the general table gives a video type.
     */
    private static Map<String, String> mMediaMusicMime = new HashMap<String, String>() {
        {
            // audio
            put("3gp", "audio/3gpp");
            put("aac", "audio/x-aac");
            put("ac3", "audio/x-ac3");
            put("aif", "audio/aiff");
            put("aiff", "audio/aiff");
            put("at3p", "audio/x-atrac3");
            put("au", "audio/basic");
            put("snd", "audio/basic");
            put("dts", "audio/x-dts");
            put("rmi", "audio/midi");
            put("mid", "audio/midi");
            put("mp1", "audio/mp1");
            put("mp2", "audio/mp2");
            put("mp3", "audio/mpeg");
            put("m4a", "audio/mp4");
            put("ogg", "audio/x-ogg");
            put("wav", "audio/wav");
            put("pcm", "audio/l16");
            put("lpcm", "audio/l16");
            put("l16", "audio/l16");
            put("wma", "audio/x-ms-wma");
            put("mka", "audio/mpeg");
            put("ra", "audio/x-pn-realaudio");
            put("rm", "audio/x-pn-realaudio");
            put("ram", "audio/x-pn-realaudio");
            put("flac", "audio/flac");
            put("ape", "audio/ape");
        }
    };

    /**
     * Values match the UPnP TransportState strings parsed by stateToInt.
     */
    public interface PlaybackStateEnum {
        int NO_MEDIA_PRESENT = 1;
        int STOPPED = 2;
        int TRANSITIONING = 4;
        int PLAYING = 8;
        int PAUSED = 16;
    }

    private static final int PO_NONE = 0;
    private static final int PO_VIDEO = 1;
    private static final int PO_MUSIC = 2;
    private static final int PO_IMAGE = 3;


    /**
     * Cleared when the renderer reports a track from another app on the same host, which stops
     * most state handling, stop() and polling-driven seeks.
     */
    private boolean mDevCanControl = true;

    /**
     * Shared reply handler for GetVolume, GetTransportInfo and GetPositionInfo; each reply carries
     * only some keys, so every section checks for its own key.
     */
    private IDlnaCallback mPlaybackInfoCallback = new IDlnaCallback.Stub() {
        @Override
        public void onResult(int code, String method, Map response) {
            // Any failing poll ends polling and reports an error through processDlnaError.
            if (code != 0) {
                processDlnaError(code);
                return;
            }

            if (response.containsKey("CurrentVolume")) {
                // The volume arrives as text and may have a fraction, so it is parsed as a float
                // and truncated; a reported 0 is ignored.
                int newVolume = (int)Float.parseFloat((String) response.get("CurrentVolume"));
                if(newVolume != 0 && mVolume != newVolume) {
                    Log.d(TAG, "remote device volume change, mVolume:" + mVolume + " volume:" + newVolume);
                    mVolume = newVolume;
                }
            }
            if (response.containsKey("CurrentTransportState")) {
                int newPlaybackState = stateToInt((String) response.get("CurrentTransportState"));
                if (newPlaybackState != mPlaybackState) {
                    Log.d(TAG, "remote device state change, state:" + stateToString(newPlaybackState)
                            + " mPlaybackState:" + stateToString(mPlaybackState));
                    // While another app controls the renderer, state changes are recorded but
                    // trigger no replay, completion or buffering events.
                    if(checkCanControl()) {
                        // Images have no playback end, so the stop handling below is skipped for
                        // image MIME types.
                        if(mMimeType == null || !mMimeType.startsWith("image/")) {
                            if( newPlaybackState == PlaybackStateEnum.STOPPED && mPlaybackState == PlaybackStateEnum.PLAYING) {
                                Log.d(TAG, "mDuration:" + mDuration + " mPosition:" + mPosition + " mSeekPos:" + mSeekPos);
                                // If a track longer than 40 minutes shows a duration exactly ten
                                // times the position, the duration is divided by ten; for example
                                // 3000000 over 300000 gives 300000.
                                if(mDuration > 40*60*1000 && mPosition != 0 && (mDuration /mPosition == 10)) {
                                    mDuration = mDuration/10;
                                }
                                // Discards the wrap by duration applied to mPosition, so the
                                // end-of-track test uses the last reported or extrapolated
                                // position.
                                if (mPosition != mLastPosition) {
                                    mPosition = mLastPosition;
                                }

                                // A stop with at least 40 s left, and no completed seek to or past
                                // the end, counts as premature: for duration 300000 and position
                                // 250000, 50000 remain, so the track is replayed; at position
                                // 280000 only 20000 remain, so completion is reported.
                                if (mPosition < mDuration && mDuration - mPosition >= 40*1000 && mSeekPos < mDuration) {
                                    if (!mStopRequested) {
                                        replay();
                                    }
                                } else {
                                    // A seek that reached the end moves the position to the end,
                                    // so callers see a full progress bar.
                                    if (mSeekPos >= mDuration) {
                                        mPosition = mDuration;
                                    }
                                    if (mCompletionListener != null) {
                                        Log.d(TAG, "play next");
                                        mCompletionListener.onCompletion(DlnaMediaPlayer.this);
                                    }
                                }
                                // The seek target only matters for the stop that follows it.
                                mSeekPos = -1;
                            } else if( newPlaybackState == PlaybackStateEnum.STOPPED && mPlaybackState != PlaybackStateEnum.NO_MEDIA_PRESENT && !mStopRequested) {
                                replay();
                            }
                        }
                        if (mInfoListener != null) {
                            if (newPlaybackState == PlaybackStateEnum.TRANSITIONING) {
                                mInfoListener.onInfo(DlnaMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                            } else if( newPlaybackState == PlaybackStateEnum.PLAYING ) {
                                mInfoListener.onInfo(DlnaMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                            }
                        }
                    }
                    mPlaybackState = newPlaybackState;
                }
                // Applies a seek deferred by dlnaSeek once the renderer plays; this repeats on
                // each state reply until the seek's own reply clears mPositionToSeek.
                if (mPositionToSeek >= 0 && mPlaybackState == PlaybackStateEnum.PLAYING && checkCanControl()) {
                    upnpSeek(mPositionToSeek);
                }
            }

            if (mPlaybackState == PlaybackStateEnum.PLAYING) {
                if (checkCanControl() && response.containsKey("TrackDuration")) {
                    String trackDuration = (String)response.get("TrackDuration");
                    // Matches H:MM:SS anywhere in the text and ignores any fraction; "0:03:25.000"
                    // gives 205 s, stored as 205000 ms.
                    Pattern pattern = Pattern.compile("([\\d]+):([\\d]+):([\\d]+)");
                    Matcher matcher = pattern.matcher(trackDuration);
                    if (matcher.find()) {
                        int data = Integer.parseInt(matcher.group(1)) * 60 * 60 + Integer.parseInt(matcher.group(2)) * 60 + Integer.parseInt(matcher.group(3));
                        // A zero duration is ignored, so an unknown track length does not wipe out
                        // a known one.
                        if(data != 0 && mDuration != data*1000) {
                            Log.d(TAG, "remote device duration change, mDuration:" + mDuration + " duration:" + (data*1000));
                            mDuration = data*1000;
                        }
                    }
                }
                if (checkCanControl() && response.containsKey("RelTime")) {
                    String reltime = (String)response.get("RelTime");
                    Pattern pattern = Pattern.compile("([\\d]+):([\\d]+):([\\d]+)");
                    Matcher matcher = pattern.matcher(reltime);
                    if (matcher.find()) {
                        int data = Integer.parseInt(matcher.group(1)) * 60 * 60 + Integer.parseInt(matcher.group(2)) * 60 + Integer.parseInt(matcher.group(3));
                        if(data != 0) {
                            // Some renderers repeat the same RelTime while playing; after ten
                            // identical replies (about 3 s at the 300 ms poll rate) the position
                            // is moved on by the wall-clock time since the last update.
                            if (mPosition == data * 1000) {
                                if ((mCount > 9) || mPositionInvaild) {
                                    long timeMs = System.currentTimeMillis();
                                    mLastPosition = mPosition = (int) (timeMs - mLastTimeMs + mPosition);
                                    mLastTimeMs = timeMs;
                                    mPositionInvaild = true;
                                    mCount = 0;
                                } else {
                                    mCount++;
                                }
                            } else {
                                // A fresh RelTime resets extrapolation and becomes the new base.
                                mLastPosition = mPosition = data * 1000;
                                mLastTimeMs = System.currentTimeMillis();
                                mPositionInvaild = false;
                                mCount = 0;
                            }
                        }
                        // Keeps an extrapolated position inside the track: with duration 200000, a
                        // position of 250000 becomes 50000, while an exact multiple such as 400000
                        // is left as it is.
                        if (mDuration > 0 && mPosition > mDuration) {
                            if(mPosition % mDuration != 0) {
                                mPosition = mPosition % mDuration;
                            }
                        }
                    }
                }
            }

            if (mPlaybackState == PlaybackStateEnum.PLAYING) {
                if (response.containsKey("TrackURI")) {
                    String trackURI = (String)response.get("TrackURI");
                    // Each distinct TrackURI is inspected only once; if none was sent yet, the
                    // first one seen is taken as ours.
                    if (trackURI != null && !trackURI.equals(mLatestUri)) {
                        Log.d(TAG, "mLatestUri:" + mLatestUri);
                        mLatestUri = trackURI;
                        if (mUriSent == null) {
                            mUriSent = trackURI;
                        }
                        Log.d(TAG, "mLatestUri:" + mLatestUri + " mUriSent:" + mUriSent);
                        // Pairs of URIs that checkDuomi treats as the same track do not count as a
                        // switch.
                        if (!mLatestUri.equals(mUriSent) && !checkDuomi(mUriSent, mLatestUri)) {
                            boolean switched = false;

                            // A sent URI that begins with the whole reported URI is treated as the
                            // same media, not a switch.
                            if (mUriSent.length() > mLatestUri.length() && mUriSent.substring(0, mLatestUri.length()).equals(mLatestUri)) {
                                Log.d(TAG, "XBMC photo renderer detected !");
                            } else {
                                Log.d(TAG, "may lose focus");
                                switched = true;

                                String urlHost1 [] = mUriSent.split(":");
                                String urlHost2 [] = mLatestUri.split(":");
                                if (urlHost1.length > 1 && urlHost2.length > 1 && urlHost1[1].equals(urlHost2[1])) {
                                    Log.d(TAG, "dlna bussiness switch, on the same device:" + urlHost1[1]);
                                    switched = true;
                                    // Same host but a different or missing port means another app
                                    // on that device is playing: control is given up and focus
                                    // loss is reported.
                                    mDevCanControl = false;
                                    if (urlHost1.length > 2 && urlHost2.length > 2) {
                                        String ipPort1[] = urlHost1[2].split("/");
                                        String ipPort2[] = urlHost2[2].split("/");
                                        // Same host and port is this app's own stream server, so
                                        // control stays and nothing is reported.
                                        if (ipPort1.length > 0 && ipPort2.length > 0 && ipPort1[0].equals(ipPort2[0])) {
                                            Log.d(TAG, "the same ip:port, the same device, the same app");
                                            switched = false;
                                            mDevCanControl = true;
                                        }
                                    }
                                }

                                // Different hosts also land here as a switch, without changing
                                // mDevCanControl.
                                if (switched) {
                                    notifyDisconnetDevice();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on the main looper, so the poll and the error runnables posted by callAction run on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DLNA_SUBSCRIBE: {
                    requestPlayerState();
                    requestPlayerVolume();
                    requestPlayerPosition();
                    // Schedules itself again, so the poll runs every 300 ms until
                    // unsubscribeStatus removes the pending message.
                    mHandler.sendEmptyMessageDelayed(DLNA_SUBSCRIBE, 300);
                } break;
            }
        }
    };

    @Override
    public int getCurrentPosition() {
        if (mDeviceId == null) {
            return super.getCurrentPosition();
        }
        // A pending seek is reported as the position so a seek bar does not jump back before the
        // renderer moves.
        if (mPositionToSeek >= 0) {
            return (int)mPositionToSeek;
        }
        return mPosition;
    }

    @Override
    public int getDuration() {
        if (mDeviceId == null) {
            return super.getDuration();
        }
        return mDuration;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        if (mDeviceId == null) {
            super.prepare();
            return;
        }
        // reset, getDuration will be 0 before it's prepared
        mDuration = 0;
        mPosition = 0;
        mLastPosition = 0;
        mPositionToSeek = -1;
        mSeekPos = -1;
        mPlaybackState = PlaybackStateEnum.NO_MEDIA_PRESENT;
    }

    @Override
    public void prepareAsync() throws IllegalStateException{
        // Same reset as prepare(); completion comes through the listener set with
        // setOnPreparedListener.
        if (mDeviceId == null) {
            super.prepareAsync();
            return;
        }
        // reset, getDuration will be 0 before it's prepared
        mDuration = 0;
        mPosition = 0;
        mLastPosition = 0;
        mPositionToSeek = -1;
        mSeekPos = -1;
        mPlaybackState = PlaybackStateEnum.NO_MEDIA_PRESENT;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (mDeviceId == null) {
            super.setDataSource(path);
            return;
        }
        setDataSourceWithInfo(path, null);
    }

    @Override
    public boolean isPlaying() {
        if (mDeviceId == null) {
            return super.isPlaying();
        }
        // Answers from cached state and flags rather than asking the renderer.
        return dlnaIsPlaying();
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mDeviceId == null) {
            super.pause();
            return;
        }
        // Pause is sent only while the cached state says playing, so pausing a paused or stopped
        // renderer sends nothing.
        if (isPlaying()) {
            dlnaPause();
        }
    }

    @Override
    public void reset() {
        if (mDeviceId == null) {
            super.reset();
            return;
        }
        // In DLNA mode reset only stops the renderer; cached fields stay until the next prepare.
        dlnaStop();
    }

    @Override
    public void release() {
        // Polling is stopped in both modes so the handler does not keep calling the service after
        // release.
        unsubscribeStatus();
        super.release();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mDeviceId == null) {
            super.setVolume(leftVolume, rightVolume);
            return;
        }
        // The renderer has one master volume, so the two channel values are averaged.
        dlnaSetVolume((leftVolume+rightVolume)/2);
    }

    @Override
    public void start() throws IllegalStateException {
        if (mDeviceId == null) {
            super.start();
            return;
        }
        dlnaPlay(mDefaultActionCallback);
    }

    @Override
    public void stop() throws IllegalStateException {
        if (mDeviceId == null) {
            super.stop();
        } else if(checkCanControl()){
            dlnaStop();
        }
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        if (mDeviceId == null) {
            super.seekTo(msec);
        } else {
            // Seeks immediately when playing, otherwise holds the target until the renderer
            // reports PLAYING.
            dlnaSeek(msec);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // Each listener is kept in both modes, since DLNA events are sent out by this class itself
        // rather than by MediaPlayer.
        mCompletionListener = listener;
        if (mDeviceId == null) {
            super.setOnCompletionListener(listener);
            return;
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
        if (mDeviceId == null) {
            super.setOnPreparedListener(listener);
            return;
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
        if (mDeviceId == null) {
            super.setOnSeekCompleteListener(listener);
            return;
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
        if (mDeviceId == null) {
            super.setOnErrorListener(listener);
            return;
        }
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
        if (mDeviceId == null) {
            super.setOnInfoListener(listener);
            return;
        }
    }

    public void setPlayerObjectType(int playerObjectType) {
        mPlayerObjectType = playerObjectType;
    }

    /**
     * Converts the cached 0 to 100 volume to a 0.0 to 1.0 fraction; 45 gives 0.45.
     */
    public float getVolume() {
        return (float)mVolume/100;
    }

    /**
     * Optional info keys are the *_KEY constants plus "size"; a missing mimetype or title is
     * filled in from the path.
     */
    public void setDataSourceWithInfo(String path,final Map<String, String> info) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mPath = path;
        if (mDeviceId == null) {
            super.setDataSource(path);
            return;
        }
        mErrorPosted = false;
        if (!dlnaSetDataSource(path, new IDlnaCallback.Stub() {
            @Override
            public void onResult(int code, String method, Map response) {
                // A failing reply, or a reply with no prepared listener, goes to processDlnaError,
                // which returns at once when the code is 0.
                if (code != 0 || mPreparedListener== null) {
                    processDlnaError(code);
                } else {
                    // replay() sets mReplay just before issuing this request, so the reply plays
                    // instead of calling onPrepared. The flag is cleared after every reply.
                    if (mReplay) {
                        try {
                            dlnaPlay(mDefaultActionCallback);
                        } catch (Exception e) {
                            Log.e(TAG, "replay dlnaPlay failed");
                        }
                    } else {
                        mPreparedListener.onPrepared(DlnaMediaPlayer.this);
                    }
                }
                mReplay = false;
            }
        }, info)) {
            // No reply will come: a replay is off, and an error already posted is not reported twice.
            mReplay = false;
            if (!mErrorPosted) {
                throw new IOException("dlna setDataSource failed");
            }
        }
    }

    /**
     * Passing null returns to local playback; passing the current id again does nothing.
     */
    public void setPlayer(String deviceId) {
        Log.d(TAG, "setPlayer deviceId:" + deviceId + " mDeviceId:" + mDeviceId);
        if ((mDeviceId != null && mDeviceId.equals(deviceId)) ||
                (mDeviceId == null && deviceId == null)) {
            return;
        }

        // Leaving DLNA mode stops the remote track first, but only when this app controls it.
        if (mDeviceId != null && deviceId == null) {
            if(checkCanControl()){
                dlnaStop();
            }
        }

        // A new renderer starts controllable, with no URI history to compare against.
        mDevCanControl = true;
        mDeviceId = deviceId;
        mUriSent = null;
        mLatestUri = null;

        if (mDeviceId == null) {
            unsubscribeStatus();
        } else {
            // One-time requests that fill cached volume and state; the repeating poll starts only
            // when a data source is set.
            requestPlayerVolume();
            requestPlayerState();
        }
    }

    /**
     * Returns true only when the service accepts the call; the result itself comes later through
     * the callback.
     */
    private final boolean callAction(String service, String method, String[] args, IDlnaCallback callback) {
        IDlnaService dlnaService = DlnaService.getService();
        if (dlnaService == null) {
            Log.e(TAG, "service not ready !");
            return false;
        }
        try {
            final int ret = dlnaService.call(mDeviceId, service, method, args, callback);
            if (ret == 0) {
                return true;
            }
            // A non-zero return code is handled later on the main thread, and mErrorPosted tells
            // setDataSourceWithInfo not to throw as well.
            mErrorPosted = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    processDlnaError(ret);
                }
            });
        } catch (Exception e) {
            // An exception returns false without posting an error, so the caller's own failure
            // path applies.
            Log.e(TAG, "dlna service call FAILED !");
        }
        return false;
    }

    /**
     * '&' must be escaped first, or the entities added afterwards would be escaped again. For
     * example, "A&B <x>" gives "A&amp;B &lt;x&gt;". Null, empty and "<unknown>" give null, so the
     * element is omitted.
     */
    private String convertMediaInfo(String param) {
        if (param == null || param.length() <= 0 || "<unknown>".equals(param)) {
            return null;
        }
        param = param.replaceAll("\\&", "&amp;");
        param = param.replaceAll("<", "&lt;");
        param = param.replaceAll(">", "&gt;");
        param = param.replaceAll("\"", "&quot;");
        return param;
    }

    /**
     * Escapes only &, < and > for the URL placed as text inside the res element; '&' goes first so
     * the entities added after it are not escaped again.
     */
    private String escapeUrl(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    private String httpGetPath(String url) {
        Pattern p = Pattern.compile("http://[^/]*(/[^\\.]*)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        return "/";
    }

    /**
     * "/media/song" gives "/media"; no slash, or a slash only at index 0, gives "/".
     */
    private String getPathParent(String path) {
        int pos = path.lastIndexOf("/");
        if (pos <= 0){
            return "/";
        }
        return path.substring(0, pos);
    }

    /**
     * Returns the text after the last '.', such as "MP3" for "a/b.MP3"; no dot, or a dot only at
     * index 0, gives null.
     */
    private String getLocationExt(String path) {
        int pos = path.lastIndexOf(".");
        if (pos <= 0){
            return null;
        }
        return path.substring(pos+1, path.length());
    }

    /**
     * Builds the DIDL-Lite metadata for SetAVTransportURI: the item id comes from the URL path,
     * the class from the MIME prefix, then optional title, album and artist, and a res element
     * with protocol info, size, duration and URL.
     */
    private String createDIDL(final String url, Map<String, String> info) {
        // With no mimetype in info the metadata claims "audio/mpeg".
        String mimetype = "audio/mpeg";
        if (info.containsKey(MIMETYPE_KEY)) {
            mimetype = info.get(MIMETYPE_KEY);
        }

        String theclass = mMediaClass.get(mimetype.substring(0, 5));
        String size = "";
        if (info.containsKey("size")) {
            size = info.get("size");
        }

        String mediaUrl = httpGetPath(url);
        String DIDL="<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" xmlns:sec=\"http://www.sec.co.kr/\">";
        // The parent id is the item id cut back to its last slash, so "/media/song" has parent
        // "/media".
        DIDL += "<item id=\""+mediaUrl+"\" parentID=\""+getPathParent(mediaUrl)+"\" restricted=\"0\">";
        DIDL += "<upnp:class>"+theclass+"</upnp:class>";

        if (info.containsKey(TITLE_KEY)) {
            String val = convertMediaInfo(info.get(TITLE_KEY));
            if (val != null) {
                DIDL += "<dc:title>"+val+"</dc:title>";
            }
        }
        if (info.containsKey(ALBUM_KEY)) {
            String val = convertMediaInfo(info.get(ALBUM_KEY));
            if (val != null) {
                DIDL += "<upnp:album>"+val+"</upnp:album>";
            }
        }
        if (info.containsKey(ARTIST_KEY)) {
            String val = convertMediaInfo(info.get(ARTIST_KEY));
            if (val != null) {
                // The artist is written both as dc:creator and as upnp:artist.
                DIDL += "<dc:creator>"+val+"</dc:creator>";
                DIDL += "<upnp:artist>"+val+"</upnp:artist>";
            }
        }

        DIDL += "<res protocolInfo=\"http-get:*:"+mimetype+":*;DLNA.ORG_OP=11;DLNA.ORG_FLAGS=01700000000000000000000000000000\"";
        // When no size is known the attribute is written empty.
        DIDL += " size=\""+size+"\"";
        if (info.containsKey(DURATION_KEY)) {
            long dms = Long.parseLong(info.get(DURATION_KEY));
            long ds = dms / 1000;
            // The duration is in ms and is written as H:MM:SS.mmm with hours taken modulo 10;
            // 3723456 gives "01:02:03.456".
            DIDL += String.format(" %s=\"%02d:%02d:%02d.%03d\"", DURATION_KEY, ds/3600%10, ds/60%60, ds%60, dms%1000);
        }
        DIDL += ">";
        // A "url" entry in info replaces the playback URL in the res text, while the item id still
        // comes from the playback URL.
        if (info.containsKey(URL_KEY)) {
            DIDL += escapeUrl(info.get(URL_KEY));
        } else {
            DIDL += escapeUrl(url);
        }
        DIDL += "</res>";

        DIDL += "</item></DIDL-Lite>";
        Log.d(TAG, "DIDL="+DIDL);
        return DIDL;
    }

    /**
     * HTTP URLs are used directly after cutting off any "&pos=" suffix; other paths are shared
     * through the service's getFileMeta, whose "url" entry is returned, or null on failure.
     */
    private String proxyMedia(String localUrl) {
        IDlnaService dlnaService = DlnaService.getService();
        if (dlnaService == null) {
            return null;
        }

        if("http".equals(localUrl.substring(0, 4))) {
            // Http URL
            int pos = localUrl.indexOf("&pos=");
            if (pos > 0) {
                localUrl = localUrl.substring(0, pos);
            }
            return localUrl;
        }

        try {
            Map<String, String> fileInfo = dlnaService.getFileMeta(localUrl);
            String proxyUrl = fileInfo.get("url");
            Log.i(TAG, localUrl+" -> "+proxyUrl);
            return proxyUrl;
        } catch (Exception e) {
            Log.e(TAG, "dlna service call error [share media file] : " + e.getMessage());
        }
        return null;
    }

    /**
     * Resolves metadata, starts polling, gets a playable URL and sends SetAVTransportURI; returns
     * false when no URL can be made or the call is refused.
     */
    private boolean dlnaSetDataSource(String url, IDlnaCallback callback, Map<String, String> info) {

        String mimetype = null;
        if (info == null) {
            info = new HashMap<String, String>();
        }
        // With no extension "mp3" is assumed; "song.MP3" looks up "mp3" and gives "audio/mpeg". An
        // unknown extension leaves the key unset, so createDIDL uses its default.
        if (!info.containsKey(MIMETYPE_KEY)) {
            // auto set mimetype by url suffix
            String ext = getLocationExt(url);
            if (ext == null) {
                ext = "mp3";
            }
            mimetype = mMediaMime.get(ext.toLowerCase());
            if (mPlayerObjectType == PO_MUSIC) {
                mimetype = mMediaMusicMime.get(ext.toLowerCase());
            }
            if (mimetype != null) {
                info.put(MIMETYPE_KEY, mimetype);
            }
        } else if(info.get(MIMETYPE_KEY).indexOf("/") < 0) {
            mimetype = mMediaMime.get(info.get(MIMETYPE_KEY).toLowerCase());
            if (mPlayerObjectType == PO_MUSIC) {
                mimetype = mMediaMusicMime.get(info.get(MIMETYPE_KEY).toLowerCase());
            }
            if (mimetype != null) {
                info.put(MIMETYPE_KEY, mimetype);
            } else {
                info.remove(MIMETYPE_KEY);
            }
        }
        mMimeType = mimetype;

        // Polling starts before the URI is sent, so the state change that follows is seen; any
        // earlier poll loop is replaced rather than doubled.
        subscribeStatus();

        if (!info.containsKey("size")) {
            // Size is read from the local file; for a URL or a missing file the length is 0 and no
            // size is added.
            long size = (new File(url)).length();
            if (size > 0) {
                info.put("size", ""+size);
            }
        }
        if (!info.containsKey(TITLE_KEY)) {
            // The default title is the file name without its extension: "/sdcard/Music/song.mp3"
            // gives "song", and a name with no dot is kept whole.
            int posX = url.lastIndexOf("/");
            int posY = url.lastIndexOf(".");
            int posA = posX >= 0?posX+1:0;
            int posB = (posY>=0 && posY>posA)?posY:url.length();
            info.put(TITLE_KEY, url.substring(posA, posB));
        }

        final String playUrl = proxyMedia(url);
        if (playUrl == null) {
            return false;
        }
        String args[] = {  "InstanceID","0",
                "CurrentURI", playUrl,
                "CurrentURIMetaData", createDIDL(playUrl, info)
        };

        // Recorded before the call so the TrackURI check in the poll callback compares against
        // this URI.
        mUriSent = playUrl;
        Log.d(TAG, "setdatasource mUriSent = " + mUriSent);

        return callAction("AVTransport", "SetAVTransportURI", args, callback);
    }

    /**
     * Clears the stop flag, restores control and restarts the extrapolation clock before Play, so
     * state replies after it are handled as this app's playback.
     */
    protected boolean dlnaPlay(IDlnaCallback callback) {
        Log.d(TAG, "dlna play");
        mStopRequested = false;
        mLastTimeMs = System.currentTimeMillis();
        mDevCanControl = true;

        String args[] = {  "InstanceID","0",
                "Speed","1"
        };
        return callAction("AVTransport", "Play", args, callback);
    }

    private boolean dlnaStop() {
        Log.d(TAG, "dlna stop");
        // Set before sending so the STOPPED state that follows is not answered with a replay.
        mStopRequested = true;

        String args[] = {  "InstanceID","0"
        };
        return callAction("AVTransport", "Stop", args, mDefaultActionCallback);
    }

    private boolean dlnaPause() {
        Log.d(TAG, "dlna pause");

        String args[] = {  "InstanceID","0"
        };
        return callAction("AVTransport", "Pause", args, mDefaultActionCallback);
    }

    private boolean dlnaSeek(long position) {
        Log.d(TAG, "dlnaSeek position:" + position + " mPlaybackState:" + stateToString(mPlaybackState));
        if (mPlaybackState == PlaybackStateEnum.PLAYING) {
            return upnpSeek(position);
        } else {
            mPositionToSeek = position;
        }
        return true;
    }

    /**
     * Always returns true; a refused call is reported only through processDlnaError.
     */
    private boolean upnpSeek(long position) {
        final long setPos = position / 1000;
        Log.d(TAG, "dlna seek position = " + setPos);
        String args[] = {  "InstanceID","0",
                "Unit","REL_TIME",
                "Target", String.format("%d:%02d:%02d", setPos/3600%10, setPos/60%60, setPos%60)
        };
        callAction("AVTransport", "Seek", args, new IDlnaCallback.Stub() {
            @Override
            public void onResult(int code, String method, Map response) {
                Log.d(TAG, "dlna seek " + setPos + " result " + code);
                // Runs on success and on failure: the pending seek is cleared and the seek
                // listener is called either way, but only a successful seek resets the
                // extrapolation clock.
                mPositionToSeek = -1;
                mSeekPos = setPos * 1000;
                if (mSeekCompleteListener != null) {
                    mSeekCompleteListener.onSeekComplete(DlnaMediaPlayer.this);
                }
                if(code != 0) {
                    Log.e(TAG,"upnpSeek error:" + code + ", don't report");
                } else {
                    mLastTimeMs = System.currentTimeMillis();
                }
            }
        });
        return true;
    }

    /**
     * Negative input is refused; a result above 100 is capped at 100.
     */
    private boolean dlnaSetVolume(float volumeFloat) {
        if(volumeFloat < 0) {
            return false;
        }
        // 0.5 becomes 50; the modulo 101 keeps an input of 1.0 at 100.
        int volume = (int)(volumeFloat * 100) % 101;

        Log.d(TAG, "dlnaSetVolume volume:" + volumeFloat + " volumeInt:" + volume + " mVolume:" + mVolume);
        if(volume == mVolume){
            return true;
        }

        int delta = volume - mVolume;
        Log.d(TAG, "volume delta bettween local and remote:" + delta);
        // Small increases are raised to at least 8 steps: with mVolume 40, a request of 43 has
        // delta 3 and is sent as 48.
        if(delta > 0 && delta < 8) {
            volume += (8 - delta);
        }

        if(volume > 100) {
            Log.d(TAG, "dlnaSetVolume beyond max volume");
            volume = 100;
        }
        // The cache is updated before the call, so a request that fails still changes getVolume.
        mVolume = volume;
        Log.d(TAG, "dlnaSetVolume real volume:" + volume);
        String args[] = {  "InstanceID","0",
                "Channel","Master",
                "DesiredVolume",String.valueOf(volume)
        };
        return callAction("RenderingControl", "SetVolume", args, mDefaultActionCallback);
    }

    /**
     * Stops the renderer, then sets the same path again with mReplay set, so the SetAVTransportURI
     * reply issues Play; prepare() clears the cached position and state.
     */
    private void replay() {
        try {
            Log.d(TAG, "try to replay");
            dlnaStop();
            mReplay = true;
            setDataSourceWithInfo(mPath, null);
            prepare();
        } catch(Exception e) {
            mReplay = false;
            Log.e(TAG, "replay failed:" + e.toString());
            e.printStackTrace();
        }
    }

    private boolean checkCanControl(){
        return mDevCanControl ? true : false;
    }

    /**
     * Treats two URIs on the "meizu.media.duomi.com" host as the same track when the last path
     * segments of mUriSent and mLatestUri match; it is called only with those two fields.
     */
    private boolean checkDuomi(String src,String dist) {
        if(src.indexOf("meizu.media.duomi.com")>=0 && dist.indexOf("meizu.media.duomi.com")>=0){
            boolean cb = false;
            String urlHost1 [] = mUriSent.split("/");
            String urlHost2 [] = mLatestUri.split("/");
            if (urlHost1.length > 1 && urlHost2.length > 1 && urlHost1[urlHost1.length-1].equals(urlHost2[urlHost2.length-1])) {
                cb = true;
            }
            return cb;
        }
        return false;
    }

    /**
     * Removing queued poll messages first keeps a single loop running; state and volume are
     * requested at once and the loop starts 300 ms later.
     */
    private void subscribeStatus() {
        mHandler.removeMessages(DLNA_SUBSCRIBE);
        requestPlayerVolume();
        requestPlayerState();
        mHandler.sendEmptyMessageDelayed(DLNA_SUBSCRIBE, 300);
    }

    private void unsubscribeStatus() {
        mHandler.removeMessages(DLNA_SUBSCRIBE);
    }

    /**
     * Polling stops before the listener is told, and nothing happens at all when no error listener
     * is set.
     */
    private void notifyDisconnetDevice() {
        if (mErrorListener != null) {
            Log.e(TAG, "DLNA LOST FOCUS, Error listener = " + mErrorListener);
            unsubscribeStatus();
            mErrorListener.onError(DlnaMediaPlayer.this, MEDIA_ERROR_UNKNOWN, DLNA_ERROR_LOSTFOCUS);
        }
    }
    private void notifyPlaybackState(int state) {
        if (state == PlaybackStateEnum.PAUSED) {
            Log.d(TAG, "notify remote playback state:PAUSED itself, Error listener = " + mErrorListener);
            if(mErrorListener != null) {
                mErrorListener.onError(DlnaMediaPlayer.this, MEDIA_ERROR_UNKNOWN, DLNA_ERROR_REMOTE_PAUSE_ITSELF);
            }
        }
    }

    private boolean requestPlayerVolume() {
        String args[] = {  "InstanceID","0",
                "Channel","Master"
        };
        return callAction("RenderingControl", "GetVolume", args, mPlaybackInfoCallback);
    }

    private boolean requestPlayerPosition() {
        String args[] = {  "InstanceID","0"
        };
        return callAction("AVTransport", "GetPositionInfo", args, mPlaybackInfoCallback);
    }

    private boolean requestPlayerState() {
        String args[] = {  "InstanceID","0"
        };
        return callAction("AVTransport", "GetTransportInfo", args, mPlaybackInfoCallback);
    }

    private boolean dlnaIsPlaying() {
        // Play or pause requests in progress take priority over the cached state, and
        // TRANSITIONING counts as playing.
        if(!mTryingToPause && (mTryingToPlay || mPlaybackState == PlaybackStateEnum.PLAYING || mPlaybackState == PlaybackStateEnum.TRANSITIONING)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every non-zero code ends polling and removes the device from the service, even when it is
     * then not reported.
     */
    private void processDlnaError(int error) {
        if (error == 0) {
            return;
        }
        Log.e(TAG, "upnp call error:" + error);
        unsubscribeStatus();
        IDlnaService dlnaService = DlnaService.getService();
        if (dlnaService != null && mDeviceId != null) {
            try {
                dlnaService.removeDevice(mDeviceId);
            } catch(Exception e) {
                Log.e(TAG, "failed to remove device:" + mDeviceId);
            }
        }
        // After setPlayer(null) late errors are dropped, since the app is back on local playback.
        if(mDeviceId == null) {
            Log.e(TAG,"app is not in dlna mode anymore, don't report, ignore the errcode:" + error);
            return;
        }

        if(mErrorListener == null) {
            Log.e(TAG,"not set ErrorListener");
            return;
        }

        // Codes -207 and below -1000 are reported as MEDIA_ERROR_SERVER_DIED with extra 0; any
        // other code is passed as the extra of MEDIA_ERROR_UNKNOWN.
        if (error == -207 || error < -1000) {
            mErrorListener.onError(DlnaMediaPlayer.this, MEDIA_ERROR_SERVER_DIED, 0);
        } else {
            mErrorListener.onError(DlnaMediaPlayer.this, MEDIA_ERROR_UNKNOWN, error);
        }
    }

    private void dlnaGetProtocolInfo() {
        callAction("ConnectionManager", "GetProtocolInfo", new String[0], mDefaultActionCallback);
    }

    private int stateToInt(String state) {
        if (state.equals("NO_MEDIA_PRESENT")) {
            return PlaybackStateEnum.NO_MEDIA_PRESENT;
        }
        if (state.equals("STOPPED")) {
            return PlaybackStateEnum.STOPPED;
        }
        if (state.equals("TRANSITIONING")) {
            return PlaybackStateEnum.TRANSITIONING;
        }
        if (state.equals("PLAYING")) {
            return PlaybackStateEnum.PLAYING;
        }
        // Any state starting with "PAUSED", such as "PAUSED_PLAYBACK", maps to PAUSED.
        if (state.substring(0,6).equals("PAUSED")) {
            return PlaybackStateEnum.PAUSED;
        }

        Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXX unknow state string : " + state );
        // 0 matches no PlaybackStateEnum value, so an unknown string still counts as a state
        // change but triggers no action.
        return 0;
    }
    private String stateToString(int state) {
        switch(state) {
            case PlaybackStateEnum.STOPPED:
                return "Stopped";
            case PlaybackStateEnum.NO_MEDIA_PRESENT:
                return "No Media";
            case PlaybackStateEnum.PLAYING:
                return "Playing";
            case PlaybackStateEnum.PAUSED:
                return "Paused";
            case PlaybackStateEnum.TRANSITIONING:
                return "Transitioning";
            default:
                return "unknown state " + state;
        }
    }

    private boolean dlnaSupported(String mimetype) {
        return true;
    }

    /**
     * Used for actions whose replies carry no needed data; only failures are acted on.
     */
    private IDlnaCallback mDefaultActionCallback = new IDlnaCallback.Stub() {
        @Override
        public void onResult(int code, String method, Map response) {
            if (code != 0) {
                processDlnaError(code);
            }
        }
    };
}
