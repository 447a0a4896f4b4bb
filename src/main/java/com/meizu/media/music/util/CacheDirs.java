/*
 * Hands out paths under the app's cache and external cache folders and creates folders through
 * CommonUtils.ensureDirectory. Each runtime-file request first clears the <cache>/runtime folder
 * of entries last modified more than a minute earlier, so those files are short-lived scratch
 * space.
 */
package com.meizu.media.music.util;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;

import java.io.File;

public class CacheDirs {
    public static File getRuntimeCacheDir() {
        return getRuntimeCacheFile(null);
    }

    public static File getRuntimeCacheFile(String fileName) {
        long now = System.currentTimeMillis();
        File rootDir = CommonUtils.ensureDirectory(new StringBuilder().append(MusicApplication.getInstance().getCacheDir()).append("/runtime").toString());
        if (rootDir == null) {
            return null;
        }
        // Remove runtime files older than one minute
        File[] files = rootDir.listFiles();
        if (files != null && files.length > 0) {
            int size = files.length;
            for (int i = 0; i < size; i++) {
                File f = files[i];
                // Example: with now = 200000, a file modified at 130000 is deleted (130000 + 60000
                // < 200000), and one modified at 150000 is kept.
                if (now > f.lastModified()+60000) {
                    f.delete();
                }
            }
        }
        String str = "";
        if(Utils.isEmpty(fileName)){
            // With no usable name, the current millisecond count becomes the name, so two calls in
            // the same millisecond get the same path.
            fileName = str + now;
        }
        return new File(rootDir, fileName);
    }
    
    /**
     * An empty subDir returns the external cache folder unchanged; otherwise the subfolder is
     * created if needed, and null comes back when that fails.
     */
    public static File getExternalCacheDir2(final String subDir){
        if(Utils.isEmpty(subDir))
            return MusicApplication.getInstance().getExternalCacheDir();
        else
            return CommonUtils.ensureDirectory(MusicApplication.getInstance().getExternalCacheDir()+"/"+subDir);
    }
}
