package com.meizu.normandie.media;

/**
 * Stands in for the library's own player base, which was backed by native code that is not in the
 * tree. It is the platform player, with listener types of its own (as DlnaMediaPlayer and the
 * playback service name them) that receive this class. Each listener is also a platform listener,
 * so a null argument picks these setters.
 */
public class MediaPlayer extends android.media.MediaPlayer {

    public interface OnPreparedListener extends android.media.MediaPlayer.OnPreparedListener {
        void onPrepared(MediaPlayer mp);

        @Override
        default void onPrepared(android.media.MediaPlayer mp) {
            onPrepared((MediaPlayer) mp);
        }
    }

    public interface OnCompletionListener extends android.media.MediaPlayer.OnCompletionListener {
        void onCompletion(MediaPlayer mp);

        @Override
        default void onCompletion(android.media.MediaPlayer mp) {
            onCompletion((MediaPlayer) mp);
        }
    }

    public interface OnErrorListener extends android.media.MediaPlayer.OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);

        @Override
        default boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            return onError((MediaPlayer) mp, what, extra);
        }
    }

    public interface OnInfoListener extends android.media.MediaPlayer.OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);

        @Override
        default boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            return onInfo((MediaPlayer) mp, what, extra);
        }
    }

    public interface OnSeekCompleteListener extends android.media.MediaPlayer.OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);

        @Override
        default void onSeekComplete(android.media.MediaPlayer mp) {
            onSeekComplete((MediaPlayer) mp);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        super.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        super.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        super.setOnErrorListener(listener);
    }

    public void setOnInfoListener(OnInfoListener listener) {
        super.setOnInfoListener(listener);
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        super.setOnSeekCompleteListener(listener);
    }
}
