package com.meizu.media.music.util;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;

import java.io.File;
import java.io.IOException;

public final class TempFileManager {
    private static TempFileManager instance = null;
    private static String tempDirName = "temp";
    private File tempDir;

    /**
     * The instance is created on the first call.
     */
    public static TempFileManager getInstance() {
        if (instance == null) {
            instance = new TempFileManager(tempDirName);
        }
        return instance;
    }

    private TempFileManager(String path) {
        // The directory lies under the app's external cache dir. The result of mkdir is not
        // checked.
        tempDir = new File(MusicApplication.getInstance().getExternalCacheDir(), path);
        if (!tempDir.isDirectory()) {
            tempDir.mkdir();
        }
    }

    /** Returns the temp file path for the given key and file extension. */
    public String getTempPath(String key, String fileExt) {
        // An empty key falls back to the current time in milliseconds, so two calls in the same
        // millisecond get the same path.
        if (Utils.isEmpty(key)) {
            long timeInMils = System.currentTimeMillis();
            key = "" + timeInMils;
        }

        String hashKey = Utils.getHash(key);

        if (Utils.isEmpty(fileExt)) {
            fileExt = "tmp";
        }

        // The path is "<tempDir>/<hash of key>.<ext>", with ext defaulting to "tmp". The same key
        // and ext always give the same path.
        String path = tempDir + "/" + hashKey + "." + fileExt;

        return path;
    }

    /**
     * Create the temp file specified by key and file ext. This function will
     * create an empty file. Not like the getTempPath function.
     */
    public File createTempFile(String key, String fileExt) {
        File tmpFile = new File(getTempPath(key, fileExt));

        // A failed createNewFile is ignored. The caller gets the File whether or not it exists.
        try {
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }
        } catch (IOException e) {
            // ignored, the file object is returned anyway
        }

        return tmpFile;
    }
}
