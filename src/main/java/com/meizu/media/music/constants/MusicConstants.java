package com.meizu.media.music.constants;

import android.os.Environment;

/**
 * Files under ROOT_PATH belong to another app's private storage and cannot be opened by path, so
 * they are played through the uri that was handed over.
 */
public class MusicConstants {

    public static final String ROOT_PATH = Environment.getDataDirectory().getPath() + "/";
}
