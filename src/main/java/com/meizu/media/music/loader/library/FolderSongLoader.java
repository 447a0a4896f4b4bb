/*
 * Builds its query arguments from two LIKE patterns for the folder followed by QueryManager's
 * shared folder patterns. It reads the sort from local_list_sort on each load, so a changed
 * preference takes effect on the next reload. It watches the same two uris as AllSongLoader.
 */
package com.meizu.media.music.loader.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.util.SharedPrefManager;

/**
 * Loads the songs that lie directly in the given folder.
 */
public final class FolderSongLoader extends ContentObserverLoader {
    /**
     * Rows with an empty title are skipped, and the two ? placeholders take the folder patterns in
     * order.
     */
    private String selection = "title!='' AND _data LIKE ? AND _data NOT LIKE ? ";
    private String[] folderPatterns;

    public FolderSongLoader(Context context, String folder) {
        super(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicContent.VipDownload.VIP_DOWNLOAD_URI);
        // "folder/%" takes everything under the folder, and "folder/%/%" is excluded. For /music,
        // /music/a.mp3 is kept and /music/x/a.mp3 is not.
        folderPatterns = new String[]{folder + "/%", folder + "/%/%"};
    }

    @Override
    public Cursor loadInBackground() {
        // The folder's two patterns go first because they fill the two ? in selection. The shared
        // patterns follow, so with three shared patterns the array holds five.
        String[] queryArgs = new String[(folderPatterns.length + QueryManager.getFolderPatterns().length)];
        System.arraycopy(folderPatterns, 0, queryArgs, 0, folderPatterns.length);
        System.arraycopy(QueryManager.getFolderPatterns(), 0, queryArgs,
                folderPatterns.length, QueryManager.getFolderPatterns().length);
        String sort = SharedPrefManager.getString(3, "local_list_sort", "list_sort_time");
        Cursor cursor = QueryManager.getInstance().querySorted(QueryManager.buildSongSelection(selection, true),
                queryArgs, sort);
        return cursor;
    }
}
