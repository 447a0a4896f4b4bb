/*
 * Maps the integer type given at construction to a support-library Loader. createLoader covers
 * song, artist and playlist lists. Type 1 picks a folder loader or an all-songs loader. Every
 * other type first turns data into a playlist id (a String is parsed, a Long is used as is, null
 * gives -1) and then switches on the type. createMusicLoader builds album-detail loaders for types
 * 3 and 11, which differ only in the last flag passed to QueryManager. Both methods return null
 * for any other type.
 */
package com.meizu.media.music.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.fragment.RecentPlayFragment;
import com.meizu.media.music.loader.library.AllArtistCursorLoader;
import com.meizu.media.music.loader.library.AllSongLoader;
import com.meizu.media.music.loader.library.FolderSongLoader;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.SharedPrefManager;

public final class LoaderFactory {
    private int type;

    public LoaderFactory(int type) {
        this.type = type;
    }

    public final Loader<?> createLoader(Context context, Object data, String sortOrder, int queryMode) {
        if (type == 1) {
            if (data != null) {
                // Any non-null data is read as a folder path through String.valueOf, so a Long
                // here would become its decimal text.
                String path = String.valueOf(data);
                return new FolderSongLoader(context, path);
            }

            // Without a folder, type 1 needs a sort order, and null fails here before any loader
            // is built.
            if (sortOrder == null) {
                throw new NullPointerException();
            }
            return new AllSongLoader(context, sortOrder);
        } else {
            Long listId;
            if (data != null) {
                if (data instanceof String) {
                    // A String that is not a number makes Long.valueOf throw
                    // NumberFormatException, and any non-Long object makes the cast below throw
                    // ClassCastException.
                    listId = Long.valueOf((String) data);
                } else {
                    listId = (Long) data;
                }
            } else {
                listId = -1L;
            }

            switch (type) {
                case -8:
                    String artistSort = SharedPrefManager.getString(3, "local_artist_sort", "list_sort_alphabet");
                    return new AllArtistCursorLoader(context, artistSort);

                case -17:
                    return new PlaylistsLoader(context);
                case 2:
                    return new PlaylistSongLoader(context, listId, queryMode);
                case 4:
                    // Type 4 always uses load type 1, so the sort set here is applied. The stored
                    // favorite sort gives title order when it equals list_sort_alphabet, and
                    // newest timestamp first otherwise.
                    PlaylistSongLoader loader = new PlaylistSongLoader(context, listId, 1);
                    boolean value = CommonUtils.isEqual(SharedPrefManager.getString(3, "favorite_list_sort", "list_sort_time"), "list_sort_alphabet");
                    loader.setSort(value ? "title_key" : "timestamp DESC ");
                    return loader;
                case 5:
                    return new RecentPlayFragment.PlaylistSongLoader(context, listId);
                case 13:
                    // The id goes over as text, so null data reaches QueryManager as "-1".
                    return QueryManager.getInstance().createSongLoader(-14, String.valueOf(listId.longValue()), (String) null);
                default:
                    return null;
            }
        }
    }

    public final Loader<?> createMusicLoader(String name, String id3, String lock, String art, int albumId) {
        switch (type) {
            case 3:
                return QueryManager.getInstance().createAlbumDetailLoader(albumId, name, id3, art, lock, false);

            case 11:
                return QueryManager.getInstance().createAlbumDetailLoader(albumId, name, id3, art, lock, true);

            default:
                return null;
        }
    }
}
