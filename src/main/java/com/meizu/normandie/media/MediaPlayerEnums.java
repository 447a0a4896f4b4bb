/*
 * Groups integer codes for a native player's modules and debug levels, each group with a toString
 * that turns a code into its constant's name for logging.
 */
package com.meizu.normandie.media;

import android.support.annotation.Keep;

@Keep
public class MediaPlayerEnums {

    public static
    class FFMpegPlayerNativeModule {
        /**
         * Each value is a single bit, but toString matches exact values only, so a combined mask
         * such as module_jni | module_mediaplayer (3) yields "invalid module:3".
         */
        public final static int module_jni = 0x0001;
        public final static int module_mediaplayer = 0x0002;
        public final static int module_aout = 0x0080;
        public final static int module_vout = 0x0040;
        public final static int module_ffmpeg = 0x0400;
        public final static int module_dlna = 0x20000;

        public static String toString(int module) {
            // Each case returns the constant's own name as literal text, so renaming a constant
            // needs its string edited too.
            switch (module) {
                case module_jni:
                    return "module_jni";
                case module_mediaplayer:
                    return "module_mediaplayer";
                case module_aout:
                    return "module_aout";
                case module_vout:
                    return "module_vout";
                case module_ffmpeg:
                    return "module_ffmpeg";
                case module_dlna:
                    return "module_dlna";
                default:
                    return "invalid module:" + module;
            }
        }
    }

    public static
    class FFMpegPlayerNativeDebugLevel {
        /**
         * dl_all is 10 while the others run from 1 to 5, so a value in a gap, such as 0 or 6,
         * falls to the default branch and gives "invalid level:6".
         */
        public final static int dl_all = 10;
        public final static int dl_vobirs = 1;
        public final static int dl_info = 2;
        public final static int dl_debug = 3;
        public final static int dl_warning = 4;
        public final static int dl_err = 5;

        public static String toString(int level) {
            switch (level) {
                case dl_all:
                    return "dl_all";
                case dl_vobirs:
                    return "dl_vobirs";
                case dl_info:
                    return "dl_info";
                case dl_debug:
                    return "dl_debug";
                case dl_warning:
                    return "dl_warning";
                case dl_err:
                    return "dl_err";
                default:
                    return "invalid level:" + level;
            }
        }
    }

}
