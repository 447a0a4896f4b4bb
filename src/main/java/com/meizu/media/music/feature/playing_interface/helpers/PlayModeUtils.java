/*
 * Translates between a single play-mode index (0, 1, 2) and the playback service's separate repeat
 * and shuffle values. The public getPlayMode/setPlayMode pair works through the IPlaybackService
 * interface, whose calls can throw RemoteException. cyclePlayMode works on a PlaybackService
 * instance directly: it reads the current mode, advances it with nextPlayMode and writes it back.
 * Both paths use the same mapping, so any repeat/shuffle pair outside it reads as mode 0.
 */
package com.meizu.media.music.feature.playing_interface.helpers;

import android.os.RemoteException;

import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.PlaybackService;

public class PlayModeUtils {

    // Play mode 0: repeat 1 without shuffle, 1: repeat 2 without shuffle, 2: repeat 1 with shuffle 1.
    public static int getPlayMode(IPlaybackService playbackService) {
        int repeat = 1;
        int shuffle = 0;

        try {
            if (playbackService != null) {
                repeat = playbackService.getRepeat();
                shuffle = playbackService.getShuffle();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Example: repeat 2 with shuffle 1 matches no branch and falls through to 0; a null
        // service or a failed remote call also yields 0 from the defaults.
        if (repeat == 1 && shuffle == 0) {
            return 0;
        } else if (repeat == 2 && shuffle == 0) {
            return 1;
        } else if (repeat == 1 && shuffle == 1) {
            return 2;
        }
        return 0;
    }

    public static void setPlayMode(IPlaybackService playbackService, int playMode) {
        int repeat = 1;
        int shuffle = 0;
        try {
            if (playbackService != null) {
                // Unknown modes share the default branch, so for example 7 writes repeat 1 and
                // shuffle 0.
                switch (playMode) {
                    case 0:
                    default:
                        repeat = 1;
                        shuffle = 0;
                        break;
                    case 1:
                        repeat = 2;
                        shuffle = 0;
                        break;
                    case 2:
                        repeat = 1;
                        shuffle = 1;
                        break;
                }
                // Repeat is written first; if that call throws, shuffle is left unchanged.
                playbackService.setRepeat(repeat);
                playbackService.setShuffle(shuffle);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: repeat 1 with shuffle 1 reads as mode 2, advances to 0, and is written back as
     * repeat 1, shuffle 0. Does nothing for a null service.
     */
    public static void cyclePlayMode(PlaybackService playbackService) {
        int playMode = getPlayModeIndex(playbackService);
        playMode = nextPlayMode(playMode);
        applyPlayMode(playbackService, playMode);
    }

    private static int getPlayModeIndex(PlaybackService playbackService) {
        int repeat = 1;
        int shuffle = 0;

        if (playbackService != null) {
            repeat = playbackService.getRepeatMode();
            shuffle = playbackService.getShuffleMode();
        }

        if (repeat == 1 && shuffle == 0) {
            return 0;
        } else if (repeat == 2 && shuffle == 0) {
            return 1;
        } else if (repeat == 1 && shuffle == 1) {
            return 2;
        }
        return 0;
    }

    private static void applyPlayMode(PlaybackService playbackService, int playMode) {
        if (playbackService != null) {
            int repeat = 1;
            int shuffle = 0;
            // There is no default branch, but an unknown mode keeps the initial repeat 1, shuffle
            // 0.
            switch (playMode) {
                case 0:
                    repeat = 1;
                    shuffle = 0;
                    break;
                case 1:
                    repeat = 2;
                    shuffle = 0;
                    break;
                case 2:
                    repeat = 1;
                    shuffle = 1;
                    break;
            }
            playbackService.setRepeatMode(repeat);
            playbackService.setShuffleMode(shuffle);
        }
    }

    public static int nextPlayMode(int playMode) {
        // Steps 0 → 1 → 2 → 0; any other value is returned unchanged.
        switch (playMode) {
            case 0:
                playMode = 1;
                break;
            case 1:
                playMode = 2;
                break;
            case 2:
                playMode = 0;
                break;
        }
        return playMode;
    }
}
