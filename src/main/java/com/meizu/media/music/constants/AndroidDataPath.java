/*
 * Absolute path of Android/data/ on primary external storage, built once at class initialization
 * and ending with a slash.
 */
package com.meizu.media.music.constants;

import android.os.Environment;

import java.io.File;

public class AndroidDataPath {
    public static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Android/data/";
}
