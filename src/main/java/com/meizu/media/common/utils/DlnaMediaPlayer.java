/*
 * Plays media either on the local platform player or on a remote UPnP renderer, chosen by the
 * static mDeviceId: each overridden MediaPlayer call goes to super when it is null, and otherwise
 * to a dlna* helper that sends an AVTransport or RenderingControl action through callAction.
 * setDataSourceWithInfo builds DIDL-Lite metadata, sends SetAVTransportURI and starts a 300 ms
 * main-looper poll of volume, transport state and position. Poll replies land in
 * mPlaybackInfoCallback, which updates the cached position, duration, volume and state that the
 * getters return, and fires the completion, info and error listeners. setPlayer must give a device
 * id before remote mode applies, and because mDeviceId and mPreparedListener are static, that mode
 * and the prepared listener are shared by every instance.
 */
package com.meizu.media.common.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

public class DlnaMediaPlayer extends MediaPlayer {

    private static final String TAG = "DlnaMediaPlayer";

    /**
     * Passed as the extra of MEDIA_ERROR_UNKNOWN by notifyDisconnetDevice when the renderer's
     * current track URI no longer matches the one this player sent.
     */
    public static final int DLNA_ERROR_LOSTFOCUS = -9999;// (dlna disappear)
    /**
     * Passed as the extra of MEDIA_ERROR_UNKNOWN by notifyPlaybackState when the given state is
     * PAUSED.
     */
    public static final int DLNA_ERROR_REMOTE_PAUSE_ITSELF = -9998;

    /**
     * Values for setPlayerObjectType; only PO_MUSIC is ever compared, where it switches extension
     * lookups to the audio-only table.
     */
    private static final int PO_NONE = 0;
    private static final int PO_VIDEO = 1;
    private static final int PO_MUSIC = 2;
    private static final int PO_IMAGE = 3;

    /**
     * Codes that stateToInt maps transport-state strings to; stateToInt returns 0 for any other
     * string.
     */
    public static interface PlaybackStateEnum {
        public static final int NO_MEDIA_PRESENT = 1;
        public static final int STOPPED = 2;
        public static final int TRANSITIONING = 4;
        public static final int PLAYING = 8;
        public static final int PAUSED = 16;
    }

    /**
     * Keys read from the mediaInfo map by dlnaSetDataSource and createDIDL; a "size" key is also
     * read but has no constant.
     */
    public static final String TITLE_KEY = "title";
    public static final String ALBUM_KEY = "album";
    public static final String ARTIST_KEY = "artist";
    public static final String URL_KEY = "url";
    public static final String DIDL_KEY = "didl";
    public static final String MIMETYPE_KEY = "mimetype";
    public static final String DURATION_KEY = "duration";

    /**
     * Keyed by the first five characters of the mime type, e.g. "video" from "video/mp4", to give
     * the UPnP item class placed in the DIDL.
     */
    private static Map<String, String> mMediaClass = new HashMap<String, String>() {
        {
            put("video", "object.item.videoItem");
            put("audio", "object.item.audioItem.musicTrack");
            put("image", "object.item.imageItem.photo");
        }
    };

    /**
     * Lowercase file extension to mime type, used by dlnaSetDataSource whenever the object type is
     * not PO_MUSIC.
     */
    private static Map<String, String> mMediaMime = new HashMap<String, String>() {
        {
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
        }
    };

    /**
     * Audio-only lookup used in PO_MUSIC mode; "3gp" maps to audio/3gpp here, and extensions
     * missing from it such as "mp4" give null, which later falls back to audio/mpeg.
     */
    private static Map<String, String> mMediaMusicMime = new HashMap<String, String>() {
        {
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
     * Static, so a setPlayer call on any instance switches every instance between local and remote
     * playback.
     */
    protected static String mDeviceId = null; // if null, app is not in dlna mode
    private int mPlayerObjectType = PO_NONE;

    /**
     * Last transport state taken from a poll reply; listeners compare new states against it before
     * it is overwritten.
     */
    private int mPlaybackState = PlaybackStateEnum.NO_MEDIA_PRESENT;
    /**
     * Position and duration fields are in milliseconds; mLastPosition keeps the last nonzero
     * RelTime before the modulo wrap applied during parsing.
     */
    private int mPosition = 0;
    private int mLastPosition = 0;
    /**
     * Renderer volume in percent once the first GetVolume reply arrives; it stays at -30 until
     * then.
     */
    private int mVolume = -30; // percent
    private int mDuration = 0;
    private int mCount = 0;
    private boolean mUserStop = false;
    /**
     * Set by callAction when the service rejects an action, so setDataSourceWithInfo knows the
     * error was already posted to the error listener.
     */
    private boolean mErrorPosted = false;
    /**
     * mUriSent is the URI this player sent to the renderer and mLatestUri the last TrackURI the
     * renderer reported; comparing them detects another source taking over.
     */
    private String mUriSent = null;
    private String mLatestUri = null;
    /**
     * Target in milliseconds of the last answered seek, or -1; it lets a stop after a seek to the
     * end count as completion.
     */
    private long mSeekPos = -1;
    private OnSeekCompleteListener mSeekCompleteListener = null;
    private OnErrorListener mErrorListener = null;
    private OnCompletionListener mCompletionListener = null;
    private OnInfoListener mInfoListener = null;
    private boolean mTryingToPlay = false;
    /**
     * False after the renderer switched to another URI on the same host with a different port;
     * while false, stop is ignored and poll replies update no listeners.
     */
    private boolean mDevCanControl = true;
    private boolean mTryingToPause = false;
    /**
     * Seek target in milliseconds held until the renderer reports PLAYING, or -1 when none is
     * pending.
     */
    private long mPositionToSeek = -1;
    /**
     * Static, so the listener set last on any instance receives every remote prepared callback;
     * setPlayer(null) clears it.
     */
    private static OnPreparedListener mPreparedListener = null;

    /**
     * Message code of the self-repeating poll handled by mHandler.
     */
    private static final int DLNA_SUBSCRIBE = 3485;

    /**
     * Shared reply handler for GetVolume, GetTransportInfo and GetPositionInfo, so a results map
     * holds only the keys of the one action that answered.
     */
    private IDlnaCallback mPlaybackInfoCallback = new IDlnaCallback.Stub() {

        @Override
        public void onResult(int errno, String errmsg, Map results) {
            // A failed query is reported through processDlnaError and the rest of the reply is
            // ignored.
            if (errno != 0) {
                processDlnaError(errno);
                return;
            }

            if (results.containsKey("CurrentVolume")) {
                // Parsed as a float and truncated, e.g. "35.0" gives 35.
                int value = (int) Float.parseFloat((String) results.get("CurrentVolume"));
                mVolume = value;
            }
            if (results.containsKey("CurrentTransportState")) {
                // An unrecognized state string gives 0, which differs from every known state and
                // is stored like one.
                int state = stateToInt((String) results.get("CurrentTransportState"));
                if (state != mPlaybackState) {
                    Log.d(TAG, "stateToString****************** " + stateToString(state)
                            + " ******************** ");
                    // When control is lost the new state is still recorded below, but no
                    // completion or info callback fires.
                    if (checkCanControl()) {
                        // A PLAYING to STOPPED change decides whether the track ran to its end.
                        if (state == PlaybackStateEnum.STOPPED && mPlaybackState == PlaybackStateEnum.PLAYING) {
                            // Over 40 minutes, a duration exactly ten times the position by
                            // integer division is cut to a tenth; e.g. 3,000,000 / 300,000 = 10
                            // gives 300,000, and 3,000,000 / 290,000 also gives 10.
                            if (mDuration > 2400000 && mPosition != 0 && mDuration/mPosition == 10) {
                                mDuration /= 10;
                            }
                            // Undoes the modulo wrap applied while parsing RelTime so the end
                            // check sees the unreduced position.
                            if (mPosition != mLastPosition) {
                                    mPosition = mLastPosition;
                            }

                            // Finished means position at or past the duration, 3000 ms or less
                            // left, or a seek to the end; e.g. duration 200,000 and position
                            // 197,500 leave 2,500 < 3,001, so completion fires. With duration and
                            // position both still 0 after prepare, 0 >= 0 also fires it.
                            if (mPosition >= mDuration || ( mDuration - mPosition < 3000 + 1) || mSeekPos >= mDuration) {
                                Log.d(TAG, "position = " + mPosition + " -> duration = " + mDuration +" -> mSeekPos = "+mSeekPos);
                                Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX DLNA play next XXXXXXXXXXXXXXXXXXXXXXXXX");
                                // After a seek past the end the position is set to the duration so
                                // getCurrentPosition reports the end.
                                if (mSeekPos >= mDuration) {
                                    mPosition = mDuration;
                                }
                                if (mCompletionListener != null) {
                                    mCompletionListener.onCompletion(DlnaMediaPlayer.this);
                                }
                            }

                            // A seek target counts toward one stop only.
                            mSeekPos = -1;

                        } else if (state == PlaybackStateEnum.STOPPED && mPlaybackState == PlaybackStateEnum.TRANSITIONING) {
                            Log.d(TAG, "remote device state change from******"+stateToString(mPlaybackState) +" to******"+ stateToString(state));
                            // A TRANSITIONING to STOPPED change is also reported as completion,
                            // without any position check.
                            if(mCompletionListener != null) {
                                mCompletionListener.onCompletion(DlnaMediaPlayer.this);
                            }
                        }

                        // TRANSITIONING and PLAYING are reported as buffering start and end so a
                        // caller can show loading progress.
                        if (mInfoListener != null) {
                            if (state == PlaybackStateEnum.TRANSITIONING) {
                                mInfoListener.onInfo(
                                        DlnaMediaPlayer.this,
                                        MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                            } else if (state == PlaybackStateEnum.PLAYING) {
                                mInfoListener.onInfo(
                                        DlnaMediaPlayer.this,
                                        MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                            }
                        }
                    }
                    // Assigned after the listeners so the comparisons above saw the previous
                    // state.
                    mPlaybackState = state;
                }

                // If previous call to "seekTo" was made when DMR is not in
                // seekable state,
                // pending the seek request, process here.
                if (mPositionToSeek >= 0 && mPlaybackState == PlaybackStateEnum.PLAYING) {
                    // Sends the pending seek; mPositionToSeek is cleared only when the Seek reply
                    // arrives, so each PLAYING state reply before then sends Seek again.
                    if (checkCanControl()) {
                        upnpSeek(mPositionToSeek);
                    }
                }
            }

            // Duration and position are parsed only while PLAYING, so replies in other states
            // leave the cached values as they were.
            if (mPlaybackState == PlaybackStateEnum.PLAYING) {
                if (checkCanControl()) {
                    if (results.containsKey("TrackDuration")) {
                        String durationStr = (String) results.get("TrackDuration");
                        Pattern pat = Pattern.compile("([\\d]+):([\\d]+):([\\d]+)");
                        Matcher match = pat.matcher(durationStr);
                        if (match.find()) {
                            // H:M:S becomes seconds, e.g. "0:03:25" gives 205 and mDuration
                            // 205,000; find also matches a trailing ".000", and a zero duration
                            // keeps the previous value.
                            int dura = Integer.parseInt(match.group(3)) + Integer.parseInt(match.group(2)) * 60 + Integer.parseInt(match.group(1)) * 60 * 60;
                            if (dura != 0) {
                                mDuration = dura * 1000;
                            }
                        }

                    }

                    if (results.containsKey("RelTime")) {
                        String positionStr = (String) results.get("RelTime");
                        Pattern pat = Pattern.compile("([\\d]+):([\\d]+):([\\d]+)");
                        Matcher match = pat.matcher(positionStr);
                        if (match.find()) {
                            int pos = Integer.parseInt(match.group(3)) + Integer.parseInt(match.group(2)) * 60 + Integer.parseInt(match.group(1)) * 60 * 60;
                            // A zero RelTime such as "0:00:00" at the start of playback leaves the
                            // last position unchanged.
                            if (pos != 0) {
                                mPosition = pos * 1000;
                                mLastPosition = mPosition;
                            }
                            // Wraps a position past the duration, e.g. 450,000 with duration
                            // 200,000 gives 50,000; an exact multiple is left as it is.
                            if (mDuration > 0
                                    && mPosition > mDuration
                                    && mPosition % mDuration != 0) {
                                mPosition %= mDuration;
                            }

                        }
                    }
                }

                // Compares the renderer's current track with the one this player sent to notice a
                // switch to other content.
                if (results.containsKey("TrackURI")) {
                    String uri = (String) results.get("TrackURI");

                    // Returns when the URI is unchanged since the last poll, so each new URI is
                    // judged only once.
                    if (uri == null || uri.equals(mLatestUri)) {
                        return;
                    }

                    mLatestUri = uri;
                    // After setPlayer cleared the sent URI, the first reported URI becomes the
                    // reference.
                    if (mUriSent == null) {
                        mUriSent = uri;
                    }
                    if (mLatestUri.equals(mUriSent)) {
                        // same uri, nothing to do
                    } else if (checkDuomi(mUriSent, mLatestUri)) {
                        // same track served from a different duomi address
                    } else {
                        Log.d(TAG, "vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv");
                        Log.d(TAG, "sent   = " + mUriSent);
                        Log.d(TAG, "latest = " + mLatestUri);
                        Log.d(TAG, "**************************************************************");

                        // Any URI not matched by the cases below reports the renderer as lost.
                        boolean bDisconnect = true;
                        // XBMC photo renderer: the sent uri starts with the latest uri
                        if (mUriSent.length() > mLatestUri.length()
                                && mUriSent.substring(0, mLatestUri.length()).equals(mLatestUri)) {
                            Log.d(TAG, "XBMC photo renderer detected !");
                            bDisconnect = false;

                        } else {
                            mCount++;
                            String ss[] = mUriSent.split(":");
                            String ss2[] = mLatestUri.split(":");
                            if (ss.length > 1 && ss2.length > 1 && ss[1].equals(ss2[1])) {
                                Log.d(TAG, "dlna bussiness switch, on the same device:"+ss[1]);
                                mDevCanControl = false;
                                if (ss.length > 2 && ss2.length > 2) {
                                    String sss[] = ss[2].split("/");
                                    String sss2[] = ss2[2].split("/");
                                    if (sss.length > 0 && sss2.length > 0 && sss[0].equals(sss2[0])) {
                                        Log.d(TAG,"the same ip:port, the same device, the same app");
                                        mDevCanControl = true;
                                        bDisconnect = false;
                                        mCount = 0;
                                    }
                                }
                            }
                        }

                        // notifyDisconnetDevice also stops polling, but only when an error
                        // listener is registered.
                        if(bDisconnect) {
                            mCount = 0;
                            notifyDisconnetDevice();
                        }
                    }

                }
            }
        }
    };

    /**
     * Runs on the main looper; the poll message re-posts itself every 300 ms until
     * unsubscribeStatus removes it, and each tick sends three queries.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case DLNA_SUBSCRIBE:
                    requestPlayerState();
                    requestPlayerVolume();
                    requestPlayerPosition();
                    mHandler.sendEmptyMessageDelayed(DLNA_SUBSCRIBE, 300);
                    break;
                default: break;
            }
        }
    };

    /**
     * Reply handler for Play, Stop, Pause, SetVolume and similar actions; only a nonzero errno is
     * acted on.
     */
    private IDlnaCallback mDefaultActionCallback = new IDlnaCallback.Stub() {
        @Override
        public void onResult(int errno, String errmsg, Map results) {
            if (errno != 0) {
                processDlnaError(errno);
            }

        }
    };

    @Override
    public int getCurrentPosition() {
        if (mDeviceId == null) {
            return super.getCurrentPosition();
        } else {
            // A pending seek target is returned as the position so a seek bar holds the target
            // while the renderer is not yet PLAYING.
            if (mPositionToSeek >= 0) {
                return (int) mPositionToSeek;
            } else {
                return mPosition;
            }
        }
    }

    @Override
    public int getDuration() {
        if (mDeviceId == null) {
            return super.getDuration();
        } else {
            return mDuration;
        }
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        if (mDeviceId == null) {
            super.prepare();
        } else {
            // In remote mode prepare only resets the cached playback state; onPrepared comes from
            // the SetAVTransportURI reply in setDataSourceWithInfo, not from here.
            this.mDuration = 0;
            this.mPosition = 0;
            this.mLastPosition = 0;
            this.mPositionToSeek = -1;
            mSeekPos = -1;
            this.mPlaybackState = PlaybackStateEnum.NO_MEDIA_PRESENT;
        }

    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mDeviceId == null) {
            super.prepareAsync();
        } else {
            this.mDuration = 0;
            this.mPosition = 0;
            this.mLastPosition = 0;
            this.mPositionToSeek = -1;
            mSeekPos = -1;
            this.mPlaybackState = PlaybackStateEnum.NO_MEDIA_PRESENT;
        }
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        if (mDeviceId == null) {
            super.setDataSource(path);
        } else {
            // Without metadata, dlnaSetDataSource derives the title from the file name and the
            // mime type from the extension.
            setDataSourceWithInfo(path, null);
        }

    }

    @Override
    public boolean isPlaying() {
        if (mDeviceId == null) {
            return super.isPlaying();
        } else {
            return dlnaIsPlaying();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mDeviceId == null) {
            super.pause();
        } else {
            // Pause is sent only while dlnaIsPlaying reports playing or transitioning.
            if (isPlaying()) {
                dlnaPause();
            }
        }
    }

    @Override
    public void reset() {
        if (mDeviceId == null) {
            super.reset();
        } else {
            // Remote reset only sends Stop; cached position and state stay until the next prepare.
            dlnaStop();
        }

    }

    @Override
    public void release() {
        // Polling is stopped in either mode before the platform player is released.
        unsubscribeStatus();
        super.release();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mDeviceId == null) {
            super.setVolume(leftVolume, rightVolume);
        } else {
            // The two channel levels are averaged on a 0 to 1 scale, and dlnaSetVolume turns that
            // into percent.
            dlnaSetVolume((leftVolume + rightVolume) / 2);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (mDeviceId == null) {
            super.start();
        } else {
            dlnaPlay(mDefaultActionCallback);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (mDeviceId == null) {
            super.stop();
        } else {
            // While control is lost the stop request is dropped without any callback.
            if(checkCanControl()) {
                mUserStop = true;
                dlnaStop();
            }
        }
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        if (mDeviceId == null) {
            super.seekTo(msec);
        } else {
            dlnaSeek(msec);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // The listener reaches the platform player only if local mode is active at this moment; a
        // later setPlayer switch does not register it again.
        mCompletionListener = listener;
        if (mDeviceId == null) {
            super.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
        if (mDeviceId == null) {
            super.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
        if (mDeviceId == null) {
            super.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
        if (mDeviceId == null) {
            super.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
        if (mDeviceId == null) {
            super.setOnInfoListener(listener);
        }
    }

    /**
     * Takes one of the PO_* values, and only PO_MUSIC changes how the mime type is chosen.
     */
    public void setPlayerObjectType(int type) {
        mPlayerObjectType = type;
    }

    /**
     * Percent to a 0 to 1 scale, e.g. 35 gives 0.35; before the first volume reply it returns
     * -0.3.
     */
    public float getVolume() {
        return (float) mVolume / 100;
    }

    public void setDataSourceWithInfo(String path, Map<String, String> mediaInfo)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (mDeviceId == null) {
            super.setDataSource(path);
        } else {
            // Cleared so the flag reflects only this call.
            mErrorPosted = false;
            // A false return throws IOException unless callAction already posted the error to the
            // error listener; a missing service, a null media URL or a call exception therefore
            // throw.
            if (!dlnaSetDataSource(path, new IDlnaCallback.Stub() {
                @Override
                public void onResult(int errno, String errmsg, Map results) {
                    // A successful reply triggers onPrepared; a zero errno with no listener
                    // reaches processDlnaError, which returns at once.
                    if (errno == 0 && mPreparedListener != null) {
                        mPreparedListener.onPrepared(DlnaMediaPlayer.this);
                    } else {
                        // errors are reported through the error listener
                        processDlnaError(errno);
                    }
                }
            }, mediaInfo) && !mErrorPosted) {
                throw new IOException("dlna setDataSource failed");
            }
        }
    }

    /**
     * Setting the device already in use, or null while already local, changes nothing.
     */
    public void setPlayer(String deviceId) {
        if ((mDeviceId != null && mDeviceId.equals(deviceId))
                || (mDeviceId == null && deviceId == null)) {
            return;
        }

        // Stop is sent before mDeviceId is replaced, since callAction addresses whatever device
        // mDeviceId names.
        if (mDeviceId != null && deviceId == null && checkCanControl()) {
            dlnaStop();
        }
        // Control is restored and both URIs cleared so the new renderer's first reported track
        // becomes the reference.
        mDevCanControl = true;
        mDeviceId = deviceId;
        mUriSent = null;
        mLatestUri = null;
        if (mDeviceId == null) {
            // Going local stops polling and drops the static prepared listener; going remote sends
            // a single volume and state query, and continuous polling starts only with the next
            // data source.
            unsubscribeStatus();
            mPreparedListener = null;
        } else {
            requestPlayerVolume();
            requestPlayerState();
        }
    }

    /**
     * Every remote action passes through here; true only means the service accepted the request
     * with return 0, and the outcome arrives later in callBack. An exception is logged and returns
     * false without notifying any listener.
     */
    private final boolean callAction(String serviceName, String actionName, String[] args,
            IDlnaCallback callBack) {
        IDlnaService dlnaService = DlnaService.getService();
        if (dlnaService == null) {
            Log.e(TAG, "service not ready !");
            return false;
        }

        try {
            final int ret = dlnaService.call(mDeviceId, serviceName, actionName, args, callBack);
            if (ret == 0) {
                return true;
            } else {

                // A rejected action is reported on the main looper through mHandler, and the flag
                // tells setDataSourceWithInfo not to throw for it.
                mErrorPosted = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processDlnaError(ret);
                    }
                });

                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "dlna service call FAILED !");
            return false;
        }
    }

    private String convertMediaInfo(String info) {
        if (info != null && info.length() > 0 && !"<unknown>".equals(info)) {
            // '&' must be escaped first, or the entities added by the later replacements would be
            // escaped again. For example, "R&B <Live>" → "R&amp;B &lt;Live&gt;". Null, empty and
            // "<unknown>" give null, so the tag is left out.
            info = info.replaceAll("\\&", "&amp;");
            info = info.replaceAll("<", "&lt;");
            info = info.replaceAll(">", "&gt;");
            info = info.replaceAll("\"", "&quot;");
            return info;
        }
        return null;
    }

    private String httpGetPath(String uri) {
        Pattern pat = Pattern.compile("http://[^/]*(/[^\\.]*)");
        Matcher match = pat.matcher(uri);
        if (match.find()) {
            return match.group(1);
        }

        return "/";
    }

    /**
     * "/music/song" gives "/music", while "/song" or a path with no '/' gives "/".
     */
    private String getPathParent(String path) {
        int index = path.lastIndexOf("/");
        if (index <= 0) {
            return "/";
        }
        return path.substring(0, index);
    }

    /**
     * "song.MP3" gives "MP3", which callers lowercase; a leading dot only or no dot gives null.
     */
    private String getLocationExt(String path) {
        int index = path.lastIndexOf(".");
        if (index <= 0) {
            return null;
        }
        return path.substring(index + 1, path.length());
    }

    /**
     * Builds the SetAVTransportURI metadata from mediaInfo, which must not be null; title, album
     * and artist elements appear only when present and non-empty after escaping.
     */
    private String createDIDL(String url, Map<String, String> mediaInfo) {
        String mime = "audio/mpeg";
        if (mediaInfo.containsKey(MIMETYPE_KEY)) {
            mime = (String) mediaInfo.get(MIMETYPE_KEY);
        }
        // A mime type shorter than five characters throws StringIndexOutOfBoundsException, and a
        // prefix other than video, audio or image puts the text "null" in the class element.
        String mediaClass = mMediaClass.get(mime.substring(0, 5));
        String size = "";

        if (mediaInfo.containsKey("size")) {
            size = (String) mediaInfo.get("size");
        }

        // The item id is the URL path without its extension, and the parent id is that path's
        // parent.
        String path = httpGetPath(url);
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                + "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" "
                + "xmlns:sec=\"http://www.sec.co.kr/\">" + "<item id=\"" + path + "\""
                + " parentID=\"" + getPathParent(path) + "\"" + " restricted=\"0\">"
                + "<upnp:class>" + mediaClass + "</upnp:class>";

        if (mediaInfo.containsKey(TITLE_KEY)) {
            String title = convertMediaInfo((String) mediaInfo.get(TITLE_KEY));
            if (title != null) {
                didl += "<dc:title>" + title + "</dc:title>";
            }
        }

        if (mediaInfo.containsKey(ALBUM_KEY)) {
            String album = convertMediaInfo((String) mediaInfo.get(ALBUM_KEY));
            if (album != null) {
                didl += "<upnp:album>" + album + "</upnp:album>";
            }
        }

        if (mediaInfo.containsKey(ARTIST_KEY)) {
            String artist = convertMediaInfo((String) mediaInfo.get(ARTIST_KEY));
            if (artist != null) {
                didl += "<dc:creator>" + artist + "</dc:creator>";
                didl += "<upnp:artist>" + artist + "</upnp:artist>";
            }
        }

        // The resource is advertised as http-get with the chosen mime type; size stays an empty
        // attribute when unknown.
        didl += "<res protocolInfo=\"http-get:*:" + mime
                + ":*;DLNA.ORG_OP=11;DLNA.ORG_FLAGS=01700000000000000000000000000000\"";
        didl += " size=\"" + size + "\"";

        if (mediaInfo.containsKey(DURATION_KEY)) {
            // Milliseconds become H:MM:SS.mmm, e.g. 3,725,500 gives "01:02:05.500"; hours are
            // taken modulo 10, and a non-numeric value throws NumberFormatException.
            long durationMs = Long.parseLong(mediaInfo.get(DURATION_KEY));
            long seconds = durationMs / 1000;
            didl += String.format(" %s=\"%02d:%02d:%02d.%03d\"", "duration", (seconds / 3600) % 10, (seconds / 60) % 60, seconds % 60, durationMs % 1000);
        }

        // An explicit URL_KEY overrides the proxied URL as the resource text, and escaping turns
        // each '&' of a query string into "&amp;".
        didl += ">" + convertMediaInfo(mediaInfo.containsKey(URL_KEY) ? (String) mediaInfo.get(URL_KEY) : url)
                + "</res>" + "</item>" + "</DIDL-Lite>";

        Log.d(TAG, "DIDL=" + didl);

        return didl;
    }

    /**
     * Returns the URL the renderer will fetch: http URLs pass through with the stream offset
     * removed, and anything else is turned into a served URL by the service's getFileMeta. Returns
     * null when the service is missing or getFileMeta throws, and an input shorter than four
     * characters throws.
     */
    private String proxyMedia(String url) {
        IDlnaService dlnaService = DlnaService.getService();
        if (dlnaService == null) {
            return null;
        }

        String mediaUrl = null;

        String prefix = url.substring(0, 4);

        if ("http".equals(prefix)) {
            // strip the "&pos=" stream offset parameter before sending the url
            String regex = "&pos=";
            int pos = url.indexOf(regex);
            if (pos > 0) {
                url = url.substring(0, pos);
            }
            mediaUrl = url;
        } else {
            // share local file to external device via http
            try {
                Map mediaInfo = dlnaService.getFileMeta(url);
                mediaUrl = (String) mediaInfo.get("url");
                Log.i(TAG, url + " -> " + mediaUrl);
            } catch (Exception e) {
                Log.e(TAG, "dlna service call error [share media file] : " + e.getMessage());
                return null;
            }
        }

        return mediaUrl;
    }

    /**
     * Fills in missing mime type, size and title, starts polling, resolves the media URL and sends
     * it; a non-null mediaInfo passed by the caller is modified in place.
     */
    private boolean dlnaSetDataSource(String path, IDlnaCallback callBack,
            Map<String, String> mediaInfo) {
        if (mediaInfo == null) {
            mediaInfo = new HashMap<String, String>();
        }
        if (!mediaInfo.containsKey("mimetype")) {
            // A path without an extension is treated as "mp3".
            String suffix = getLocationExt(path);
            if (suffix == null) {
                suffix = "mp3";
            }
            String mimetype = mMediaMime.get(suffix.toLowerCase());
            // In music mode the audio table replaces the general result, so "mp4" gives null and
            // then audio/mpeg.
            if (mPlayerObjectType == PO_MUSIC) {
                mimetype =mMediaMusicMime.get(suffix.toLowerCase());
            }

            if (mimetype == null) {
                mimetype = "audio/mpeg";
            }
            mediaInfo.put(MIMETYPE_KEY, mimetype);
        } else {
            // A value without '/' is taken as an extension, e.g. "flac" gives audio/flac; an
            // unknown one is removed so createDIDL falls back to audio/mpeg.
            if (mediaInfo.get(MIMETYPE_KEY).indexOf("/") < 0) { // suffix only
                String mimetype = mMediaMime.get(mediaInfo.get(MIMETYPE_KEY).toLowerCase());
                if (mPlayerObjectType == PO_MUSIC) {
                    mimetype =mMediaMusicMime.get(mediaInfo.get(MIMETYPE_KEY).toLowerCase());
                }
                if (mimetype != null) {
                    mediaInfo.put(MIMETYPE_KEY, mimetype);
                } else {
                    mediaInfo.remove(MIMETYPE_KEY);
                }
            }
        }

        // Polling starts before the URL is resolved, so it keeps running even when this method
        // then returns false.
        subscribeStatus();

        if (!mediaInfo.containsKey("size")) {
            // File.length gives 0 for an http URL or a missing file, so no size entry is added and
            // the DIDL size stays empty.
            long size = new File(path).length();
            if (size > 0) {
                mediaInfo.put("size", "" + size);
            }
        }

        if (!mediaInfo.containsKey(TITLE_KEY)) {
            String title = null;
            int index = path.lastIndexOf("/");
            int endIndex = path.lastIndexOf(".");
            if (index >= 0) {
                index++;
            } else {
                index = 0;
            }
            if (endIndex < 0 || endIndex <= index) {
                endIndex = path.length();
            }
            title = path.substring(index, endIndex);
            mediaInfo.put(TITLE_KEY, title);
        }

        String url = proxyMedia(path);
        if (url == null) {
            Log.e(TAG, "media url not available for " + path);
            return false;
        }

        // Arguments are name and value pairs for the renderer's instance 0.
        String[] args = new String[] {
                "InstanceID", "0",
                "CurrentURI", url,
                "CurrentURIMetaData", createDIDL(url, mediaInfo), };

        mCount = 0;
        // Recorded before the call so the next TrackURI is compared with this URL, even if the
        // call then fails.
        mUriSent = url;
        Log.d(TAG, "setdatasource url sent = "+url);
        return callAction("AVTransport", "SetAVTransportURI", args, callBack);
    }

    protected boolean dlnaPlay(IDlnaCallback callBack) {
        Log.d(TAG, "dlna play");
        // Starting playback takes control back after a same-host switch had dropped it.
        mDevCanControl = true;
        return callAction("AVTransport", "Play", new String[] {
                "InstanceID", "0", "Speed", "1", }, callBack);
    }

    private boolean dlnaStop() {
        Log.d(TAG, "dlna stop");
        return callAction("AVTransport", "Stop", new String[] {
                "InstanceID", "0"}, mDefaultActionCallback);
    }

    private boolean dlnaPause() {
        Log.d(TAG, "dlna pause");
        return callAction("AVTransport", "Pause", new String[] {
                "InstanceID", "0" }, mDefaultActionCallback);
    }

    private boolean dlnaSeek(long positionMs) {
        if(positionMs < 1000 && positionMs != 0) {// this should never happen
            Log.d("dlna. FIXME XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "position ERROR "+positionMs);
        }
        // Seek is sent at once only while PLAYING; otherwise the target waits in mPositionToSeek
        // for the poll callback, and getCurrentPosition reports it meanwhile.
        if (mPlaybackState == PlaybackStateEnum.PLAYING) {
            return upnpSeek(positionMs);
        } else {
            // pend the seek request until the renderer is PLAYING
            mPositionToSeek = positionMs;
            return true;
        }
    }

    private boolean upnpSeek(long msec) {
        // Truncated to whole seconds and sent as H:MM:SS with a single hour digit, e.g. 125,700 ms
        // gives "0:02:05".
        final long position = msec / 1000;
        Log.d(TAG, "dlna seek position = " + position);

        String convertedPosition = String.format("%d:%02d:%02d", (position / 3600) % 10,
                (position / 60) % 60, position % 60);
        callAction("AVTransport", "Seek", new String[] {
                "InstanceID", "0",
                "Unit", "REL_TIME",
                "Target", convertedPosition, },
                new IDlnaCallback.Stub() {
                    @Override
                    public void onResult(int errno, String errmsg, Map results) {
                        Log.d(TAG, "dlna seek " + position + " result " + errno);
                        // Any reply, success or failure, clears the pending seek, records the
                        // target in milliseconds, e.g. 125,000, and notifies seek completion
                        // before forwarding a nonzero errno.
                        mPositionToSeek = -1;
                        mSeekPos = position * 1000;
                        if (mSeekCompleteListener != null) {
                            mSeekCompleteListener.onSeekComplete(DlnaMediaPlayer.this);
                        }
                        processDlnaError(errno);
                    }
                });

        // Returns true whether or not callAction accepted the request.
        return true;
    }

    /**
     * Takes a 0 to 1 level; a negative one is rejected without a call.
     */
    private boolean dlnaSetVolume(float volume) {
        if (volume < 0)
            return false;

        // Scaled to percent, then taken modulo 101, e.g. 1.0 gives 100 and 1.5 gives 150 % 101 =
        // 49.
        int newVolume = ((int) (volume * 100)) % 101;
        if (newVolume == mVolume) {
            return true;
        }
        // the polled remote volume may differ from the local one
        int deltaOfVolume = newVolume - mVolume;
        Log.d(TAG, "volume delta bettween local and remote:" + deltaOfVolume);
        // Increases of 1 to 7 are raised to 8 above the last known volume, capped at 100, e.g. 40 → 43 becomes
        // 48. Decreases and larger steps go through unchanged. While mVolume is still -30 before
        // the first GetVolume reply, any value from 0 to 100 gives a delta of at least 30, so no
        // bump applies.
        if (deltaOfVolume > 0 && deltaOfVolume < 8) {
            newVolume = Math.min(100, newVolume + (8 - deltaOfVolume));
        }
        // Cached at once, so a following call computes its delta from this value before the next
        // poll reply.
        mVolume = newVolume;

        Log.d(TAG, "dlna set volume " + volume + ", real volume set " + newVolume);

        return callAction("RenderingControl", "SetVolume", new String[] {
                "InstanceID", "0",
                "Channel", "Master",
                "DesiredVolume", String.valueOf(newVolume), }, mDefaultActionCallback);
    }

    /**
     * False only after a same-host switch to a different port, until dlnaPlay or setPlayer sets it
     * back.
     */
    private boolean checkCanControl() {

        return mDevCanControl;
    }

    /**
     * True when both URIs contain the fixed host string checked here and end in the same last path
     * segment; it compares mUriSent and mLatestUri, which are the values the one caller passes.
     */
    private boolean checkDuomi(String url1, String url2) {
        if(url1.indexOf("meizu.media.duomi.com") >= 0 && url2.indexOf("meizu.media.duomi.com") >= 0) {
            String ss1[] = mUriSent.split("/");
            String ss2[] = mLatestUri.split("/");
            if(ss1.length > 1 && ss2.length>1 && ss1[ss1.length-1].equals(ss2[ss2.length-1])) {
                return true;
            }

        }
        return false;
    }
    /**
     * Removing the queued tick first keeps repeated data-source calls from running parallel poll
     * loops; volume and state are queried at once and the first tick follows 300 ms later.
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
     * Without an error listener only a log line results, and polling keeps running.
     */
    private void notifyDisconnetDevice() {

        Log.d(TAG, "DLNA LOST FOCUS, Error listener = " + mErrorListener);
        if (mErrorListener != null) {
            unsubscribeStatus();

            mErrorListener.onError(DlnaMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                    DLNA_ERROR_LOSTFOCUS);
        }
    }

    /**
     * Only PAUSED leads to an error callback; other states do nothing.
     */
    private void notifyPlaybackState(int state) {
        if (state == DlnaMediaPlayer.PlaybackStateEnum.PAUSED) {
            Log.d(TAG, "notify remote playback state: PAUSED itself, Error listener = " + mErrorListener);
            if (mErrorListener != null)
                mErrorListener.onError(DlnaMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                        DLNA_ERROR_REMOTE_PAUSE_ITSELF);
        }

    }

    /**
     * Each of the three query methods sends its reply to mPlaybackInfoCallback, which updates the
     * cached state.
     */
    private boolean requestPlayerVolume() {
        return callAction("RenderingControl", "GetVolume", new String[] {
                "InstanceID", "0",
                "Channel", "Master" }, mPlaybackInfoCallback);
    }

    private boolean requestPlayerPosition() {
        return callAction("AVTransport", "GetPositionInfo",
                new String[] { "InstanceID", "0" },
                mPlaybackInfoCallback);
    }

    private boolean requestPlayerState() {
        return callAction("AVTransport", "GetTransportInfo",
                new String[] { "InstanceID", "0" },
                mPlaybackInfoCallback);
    }

    /**
     * TRANSITIONING counts as playing, so pause during buffering still sends Pause.
     */
    private boolean dlnaIsPlaying() {
        if (mTryingToPause)
            return false;
        return mTryingToPlay || mPlaybackState == PlaybackStateEnum.PLAYING
                || mPlaybackState == PlaybackStateEnum.TRANSITIONING;
    }

    /**
     * Drops the error when there is no listener or local mode is active again. -207 and codes
     * below -1000 become MEDIA_ERROR_SERVER_DIED with extra 0, and all others MEDIA_ERROR_UNKNOWN
     * with the errno as extra.
     */
    private void processDlnaError(int errno) {
        if (errno == 0) {
            return;
        }

        Log.e(TAG, "upnp call error: " + errno);

        if (mErrorListener == null) {
            return; //never report to app
        }

        if (mDeviceId == null) {
            Log.d(TAG, "app is not in dlna mode anymore, don't report, ignore the errcode: " + errno);
            return;
        }
        if (errno == -207 || errno < -1000) {
            mErrorListener.onError(DlnaMediaPlayer.this, MEDIA_ERROR_SERVER_DIED, 0);
        } else {
            mErrorListener.onError(DlnaMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, errno);
        }
    }

    private void dlnaGetProtocolInfo() {
        callAction("ConnectionManager", "GetProtocolInfo", new String[] {}, mDefaultActionCallback);
    }

    /**
     * Exact matches, except that any state starting with "PAUSED" maps to PAUSED; a null string
     * throws NullPointerException.
     */
    private int stateToInt(String state) {
        if (state.equals("NO_MEDIA_PRESENT")) {
            return PlaybackStateEnum.NO_MEDIA_PRESENT;
        } else if (state.equals("STOPPED")) {
            return PlaybackStateEnum.STOPPED;
        } else if (state.equals("TRANSITIONING")) {
            return PlaybackStateEnum.TRANSITIONING;
        } else if (state.equals("PLAYING")) {
            return PlaybackStateEnum.PLAYING;
        } else if (state.startsWith("PAUSED")) { // include
                                                 // PAUSED_PLAYBACK
            return PlaybackStateEnum.PAUSED;
        } else {
            Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXX unknow state string : " + state);
            return 0;
        }
    }

    /**
     * Labels are used only in log lines.
     */
    private String stateToString(int state) {
        switch (state) {
            case PlaybackStateEnum.NO_MEDIA_PRESENT:
                return "No Media";
            case PlaybackStateEnum.STOPPED:
                return "Stopped";

            case PlaybackStateEnum.PAUSED:
                return "Paused";
            case PlaybackStateEnum.PLAYING:
                return "Playing";
            case PlaybackStateEnum.TRANSITIONING:
                return "Transitioning";
            default:
                return "unknown state " + state;
        }
    }

    private boolean dlnaSupported(String url) {
        return true;
    }
}
