package android.media;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

/**
 * Host stand-in for the maker's platform's hidden media scanner, which the app reaches by reflection
 * (MusicReflectUtils.scanMediaDirectory, from MusicTools.scanDirectories): this host's platform has
 * the class with none of its members working. Each folder it is asked to scan goes to the media
 * store's scan call (MediaStore.scanFile), which reads it anew. Its setLocale is left out (the
 * store keys titles by the host's locale); the app goes on without it. HostRunner defines this class
 * in the sandbox in place of the host's.
 */
public class MediaScanner {
    private final Context context;

    public MediaScanner(Context context, String volumeName) {
        this.context = context;
    }

    public void scanDirectories(String[] directories) {
        for (String directory : directories) {
            MediaStore.scanFile(context.getContentResolver(), new File(directory));
        }
    }
}
