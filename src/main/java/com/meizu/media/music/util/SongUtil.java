/*
 * Deletes local songs from the media store and from disk, together with their lyric and cover
 * records and files, and derives bitrates from size and duration. deleteSongsByAlbumOrArtist
 * builds a selection from one cursor row, queries the matching ids and passes them to deleteSongs.
 * deleteSongs reads the matching rows, deletes them from the provider, then hands the rows to
 * deleteFilesFromCursor. That method calls deleteSongFile per row, which removes the audio file,
 * its lyric, an emptied parent folder and the cover. getSongIds and getItemIds turn song lists
 * into id arrays for these calls.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicContent.MediaStoreSong;
import com.meizu.media.music.data.MusicContent.Song;
import com.meizu.media.music.data.MusicContent.SongCover;
import com.meizu.media.music.data.MusicContent.SongLyric;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.ruiwei.media.music.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SongUtil {

    /**
     * Shared zero-length result, so null or empty input returns an array rather than null without
     * allocating.
     */
    static final long[] EMPTY_IDS = new long[0];

    /**
     * Copies mId of each song in list order, one slot per song; songs with ids 3 and 7 give [3,
     * 7].
     */
    public static long[] getSongIds(List<Song> localSongs) {
        if (localSongs == null || localSongs.size() <= 0) {
            return EMPTY_IDS;
        }
        long[] ids = new long[localSongs.size()];
        int index = 0;
        for (Song song : localSongs) {
            ids[index++] = song.mId;
        }
        return ids;
    }

    /**
     * Same as getSongIds but for MediaStoreSong items.
     */
    public static long[] getItemIds(List<MediaStoreSong> localSongs) {
        if (localSongs == null || localSongs.size() <= 0) {
            return EMPTY_IDS;
        }
        long[] ids = new long[localSongs.size()];
        int index = 0;
        for (MediaStoreSong item : localSongs) {
            ids[index++] = item.mId;
        }
        return ids;
    }

    /**
     * Returns the number of rows the provider deleted. It returns 0 in shop-demo mode, when
     * makeWhereIdsIn yields no selection, or when no row matches (after showing a dialog). An
     * exception is logged and the count so far is returned.
     */
    public static int deleteSongs(Context context, long[] ids) {
        if (MusicReflectUtils.isShopDemo()) {
            return 0;
        }
        int count = 0;
        String selection = MusicTools.makeWhereIdsIn(MediaStore.Audio.Media._ID, ids);
        if (selection == null) {
            return 0;
        }
        // Below API 30 (R), the selection also leaves out any song that is a member of a playlist
        // whose data path does not start with the external storage's /Playlists folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            final String exludedPlaylistFilter = " AND " + MediaStore.Audio.Media._ID
                    + " NOT IN (SELECT " + MediaStore.Audio.Playlists.Members.AUDIO_ID
                    + " FROM audio_playlists_map JOIN audio_playlists ON ("
                    + "audio_playlists_map." + MediaStore.Audio.Playlists.Members.PLAYLIST_ID
                    + "=audio_playlists." + MediaStore.Audio.Playlists._ID + " AND "
                    + "audio_playlists." + MediaStore.Audio.Playlists.DATA + " NOT LIKE '"
                    + Utils.getExternalStorageDirectory().getPath()
                    + "/Playlists%'))";
            selection = selection + exludedPlaylistFilter;
        }
        String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM };
        Context c = context;
        Cursor cursor = null;
        try {
            // The rows are read with the same selection before the delete so their paths and tags
            // are available for file cleanup; the column order here (id, data, artist, title,
            // album) is what deleteFilesFromCursor reads by index.
            cursor = MusicTools.query(c, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    cols, selection, null, null, 0);
            if (cursor != null && cursor.getCount() != 0) {
                count = context.getContentResolver().delete(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, null);
                deleteFilesFromCursor(cursor);
            } else {
                // Nothing matched, so the user is told and the method returns before the change
                // notification below.
                MusicDialogUtil.showTitleDialogDefault(context, R.string.cue_not_deleted);
                return 0;
            }
        } catch (Exception e) {
            MLog.logError("class SongUtil "
                    + ("Method deleteSongs Exception:" + e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 通知媒体数据变化
        Uri uri = Uri.parse("content://media");
        // Reached after a delete or after a caught exception, but not after the nothing-matched
        // return.
        context.getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Loads every cover and lyric record once, then walks the rows from deleteSongs and calls
     * deleteSongFile for each, reading data at index 1, artist at 2, title at 3 and album at 4;
     * artistTitle holds the artist.
     */
    private static void deleteFilesFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        Context context = MusicApplication.getInstance();
        List<SongCover> listSongCovers = MusicContent.queryToList(context,
                SongCover.class, SongCover.CONTENT_URI,
                SongCover.CONTENT_PROJECTION, null, null, null);
        List<SongLyric> listSongLyrics = MusicContent.queryToList(context,
                SongLyric.class, SongLyric.SONG_LYRIC_URI,
                SongLyric.SONG_LYRIC_PROJECTION, null, null, null);

        String path = null;
        String artistTitle = null;
        String artistAlbum = null;
        String songName = null;
        // An empty cursor makes moveToFirst false, so no file is touched.
        if (cursor.moveToFirst()) {
            do {
                path = cursor.getString(1);
                artistTitle = cursor.getString(2);
                artistAlbum = cursor.getString(4);
                songName = cursor.getString(3);
                deleteSongFile(listSongCovers, listSongLyrics, path, artistTitle, artistAlbum, songName);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Names follow "artist - album" for covers and "artist - title" for lyrics; artist A, album B,
     * title C give "A - B" and "A - C". Lyric cleanup runs only if the audio file was removed. The
     * parent folder is removed only when it is left empty, and the cover is only cleaned up in
     * that case. Exceptions are swallowed.
     */
    public static void deleteSongFile(List<SongCover> listSongCovers, List<SongLyric> listSongLyrics,
                                      String path, String artistName, String artistAlbum, String songName) {
        String thumbName = artistName + " - " + artistAlbum;
        String lyricName = artistName + " - " + songName;
        File filePath = new File(path);
        try {
            if (!filePath.delete()) {
                Log.e("MusicUtilss", "Failed to delete file " + path);
            } else {
                deleteArtFile(path, listSongLyrics, lyricName);

                File parentDir = new File(filePath.getParent());
                if (parentDir.exists() && parentDir.isDirectory()) {
                    File[] files = parentDir.listFiles();
                    // listFiles returns null when the folder can't be read, which skips the
                    // cleanup.
                    if (files != null && files.length <= 0) {
                        parentDir.delete();
                        deleteThumbFile(path, listSongCovers, thumbName);
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Picks the lyric folder from the song path: AppConstants.MUSIC_DIR is checked first, then the
     * local music dir if the SD card is mounted. Any other path returns false with nothing
     * deleted. Otherwise it deletes the first lyric record whose URL contains lyricName and the
     * first file in the folder whose name contains it. It returns true even if neither matched.
     */
    public static boolean deleteArtFile(String path, List<SongLyric> listSongLyrics, String lyricName) {
        final String folderPath;
        if (path.contains(AppConstants.MUSIC_DIR)) {
            folderPath = AppConstants.LYRIC_DIR;
        } else if (MusicTools.getSDCardInstance().isMounted() && path.contains(MusicPathUtils.getLocalMusicDir())) {
            folderPath = MusicPathUtils.getLocalLyricDir();
        } else {
            return false;
        }

        // Only the first matching record is removed because of the break.
        for (SongLyric song : listSongLyrics) {
            if (song.getLyricUrl() != null && song.getLyricUrl().contains(lyricName)) {
                MusicContent.deleteOne(MusicApplication.getInstance(),
                        SongLyric.SONG_LYRIC_URI, song.mId);
                break;
            }
        }

        File lyricFolder = new File(folderPath);
        if (lyricFolder.exists() && lyricFolder.isDirectory()) {
            File[] file = lyricFolder.listFiles();
            if (file != null) {
                for (File itemFile : file) {
                    if (itemFile.getName().contains(lyricName)) {
                        itemFile.delete();
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Uses the same folder choice as deleteArtFile, but with the cover folders. If any cover
     * record's URL contains thumbName, the file is kept, and the record itself is never deleted
     * here. It returns true once a folder was chosen.
     */
    public static boolean deleteThumbFile(String path, List<SongCover> listSongCovers, String thumbName) {
        final String folderPath;
        if (path.contains(AppConstants.MUSIC_DIR)) {
            folderPath = AppConstants.COVER_DIR;
        } else if (MusicTools.getSDCardInstance().isMounted() && path.contains(MusicPathUtils.getLocalMusicDir())) {
            folderPath = MusicPathUtils.getLocalCoverDir();
        } else {
            return false;
        }
        boolean isCanDeleteThumb = true;
        for (SongCover song : listSongCovers) {
            if (song.getCoverUrl() != null && song.getCoverUrl().contains(thumbName)) {
                isCanDeleteThumb = false;
                break;
            }
        }

        if (isCanDeleteThumb) {
            File thumbFolder = new File(folderPath);
            if (thumbFolder.exists() && thumbFolder.isDirectory()) {
                File[] file = thumbFolder.listFiles();
                if (file != null) {
                    for (File itemFile : file) {
                        if (itemFile.getName().contains(thumbName)) {
                            itemFile.delete();
                            break;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Integer division happens before multiplying by 8, so the result is bytes per duration unit
     * times 8. For example, 480000 bytes over 60 gives 8000 * 8 = 64000. A zero duration returns 0
     * instead of dividing by zero.
     */
    public static int calculateBitrate(int fileSize, int duration) {
        if (duration == 0) {
            return 0;
        }
        return (fileSize / duration) * 8;
    }

    /**
     * Same formula as calculateBitrate using the file's length, which is cast to int. It returns 0
     * for a null path, a missing file or a zero duration.
     */
    public static int calculateBitrateFromFile(String path, int duration) {
        int result = 0;
        if (path == null) {
            return result;
        }
        File file = new File(path);
        if (file.exists()) {
            if (duration == 0) {
                return result;
            }
            return (((int) file.length()) / duration) * 8;
        }
        return result;
    }

    /**
     * Returns false for every song, including null.
     */
    public static boolean canDelete(Song song) {
        return false;
    }

    /**
     * Deletes every song sharing the album (-7) or artist (-8) of the cursor row at position,
     * optionally limited to a folder. It returns early if itemIds or the cursor is empty or the
     * position can't be reached. Example: -7, album X, album artist Y and folder /sdcard/Music
     * give "( album = ? AND album_artist = ? ) AND _data LIKE ?" with args [X, Y, /sdcard/Music%].
     */
    public static void deleteSongsByAlbumOrArtist(long[] itemIds, Cursor cursor,
                                                  int artistIndex_or_albumIndex, String folderPath, int position) {

        if (itemIds == null || itemIds.length == 0)
            return;
        if (cursor == null || cursor.getCount() == 0)
            return;

        try {
            String selection;
            String[] selectionArgs;
            String[] filters = QueryManager.getFolderPatterns();
            final int albumArtistIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ARTIST);

            final int albumIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM);

            final int artistNameIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST);

            if (!cursor.moveToPosition(position))
                return;

            String album = cursor.getString(albumIndex);

            String artistName = cursor.getString(artistNameIndex);

            String albumArtist = null;
            // getColumnIndex returns -1 when the cursor has no album-artist column; albumArtist
            // then stays null and the album- or artist-only selection is used.
            if (albumArtistIndex != -1) {
                albumArtist = cursor.getString(albumArtistIndex);
            }

            if (-7 == artistIndex_or_albumIndex) {
                // delete the whole album
                if (albumArtist == null || TextUtils.isEmpty(albumArtist)) {
                    selection = MediaStore.Audio.Media.ALBUM + " = ? ";
                    selectionArgs = new String[] { album };
                } else {
                    selection = " ( " + MediaStore.Audio.Media.ALBUM
                            + " = ?  AND " + MediaStore.Audio.Media.ALBUM_ARTIST
                            + " = ? ) ";
                    selectionArgs = new String[] { album, albumArtist };
                }
            } else if (-8 == artistIndex_or_albumIndex) {
                // delete all songs of the artist
                if (albumArtist == null || TextUtils.isEmpty(albumArtist)) {
                    selection = MediaStore.Audio.Media.ARTIST + " = ? ";
                    selectionArgs = new String[] { artistName };
                } else {
                    // For an artist, a song matches on either the artist or the album-artist
                    // column, unlike the album case, which needs both columns to match.
                    selection = " ( " + MediaStore.Audio.Media.ARTIST
                            + " = ?  OR " + MediaStore.Audio.Media.ALBUM_ARTIST
                            + " = ? ) ";
                    selectionArgs = new String[] { artistName, albumArtist };
                }
            } else {
                selection = null;
                selectionArgs = new String[] { album };
            }
            // A folder path with a slash restricts matches to data paths starting with it, since
            // the % is appended to the argument.
            if (folderPath != null && folderPath.contains("/")) {
                selection = selection + " AND " + MediaStore.Audio.Media.DATA + " "
                        + " LIKE ?";
                selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                selectionArgs[selectionArgs.length - 1] = folderPath + "%";
            } else {
                selection = QueryManager.buildSongSelection(selection, true);
                // 选择歌曲的参数，再添加文件夹过滤的参数
                String[] tmpArgs = selectionArgs;
                selectionArgs = new String[tmpArgs.length + filters.length];
                System.arraycopy(tmpArgs, 0, selectionArgs, 0, tmpArgs.length);
                // The row's own args come first, then every folder pattern; one album arg and two
                // patterns give a three-element array.
                System.arraycopy(filters, 0, selectionArgs, tmpArgs.length, filters.length);
            }

            Cursor c = null;
            try {
                // Only ids are fetched, in "track,title_key" order; readLongs collects column 0
                // and deleteSongs runs its own query and delete with them. The cursor is closed
                // quietly whether or not this fails.
                c = CursorLeakGuard.wrap(AppContextHolder.context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID },
                        selection, selectionArgs, "track,title_key"));

                long[] removeIds = QueryManager.readLongs(c, 0);
                deleteSongs(AppContextHolder.context, removeIds);
            } catch (Exception e) {
                Log.e("SongUtil",
                        "Delete song by query Exception:" + e.getMessage());
            } finally {
                Utils.closeSilently(c);
            }

        } catch (Exception e) {
            Log.e("SongUtil",
                    "Delete song by Album or Artist Exception:" + e.getMessage());
        }
    }
}
