package com.meizu.audioinfo;

import android.text.TextUtils;
import android.util.Log;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's tag library class com.meizu.audioinfo.AudioInfo, handing on to
 * jaudiotagger: writes title, artist, album and album artist into the file's tag (an empty value
 * clears the field), reads the embedded cover, and reads the embedded lyrics, which the app's
 * callers take from readThumbnail and parse as lyric text (UTF-8). Failures give false or null.
 */
public class AudioInfo {
    private static final String TAG = "AudioInfo";

    public boolean writeTags(String path, String artist, String title, String album, String albumArtist) {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            setOrClear(tag, FieldKey.ARTIST, artist);
            setOrClear(tag, FieldKey.TITLE, title);
            setOrClear(tag, FieldKey.ALBUM, album);
            setOrClear(tag, FieldKey.ALBUM_ARTIST, albumArtist);
            audioFile.commit();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "writeTags " + path + ": " + e);
            return false;
        }
    }

    public byte[] readAlbumArt(String path) {
        Tag tag = readTag(path);
        Artwork artwork = tag == null ? null : tag.getFirstArtwork();
        return artwork == null ? null : artwork.getBinaryData();
    }

    public byte[] readThumbnail(String path) {
        Tag tag = readTag(path);
        String lyrics = tag == null ? null : tag.getFirst(FieldKey.LYRICS);
        return TextUtils.isEmpty(lyrics) ? null : lyrics.getBytes(StandardCharsets.UTF_8);
    }

    private static void setOrClear(Tag tag, FieldKey key, String value) throws Exception {
        if (TextUtils.isEmpty(value)) {
            tag.deleteField(key);
        } else {
            tag.setField(key, value);
        }
    }

    private static Tag readTag(String path) {
        try {
            return AudioFileIO.read(new File(path)).getTag();
        } catch (Exception e) {
            Log.w(TAG, "read " + path + ": " + e);
            return null;
        }
    }
}
