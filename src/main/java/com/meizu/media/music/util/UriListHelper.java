/*
 * Builds external content URIs for the songs at the end of a list, starting from the last one.
 */
package com.meizu.media.music.util;

import android.net.Uri;
import android.text.TextUtils;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDrawableProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class UriListHelper {
    /**
     * Returns null for a null or empty list. Songs that are null or have no address URL are
     * skipped.
     */
    public static Uri[] toUriArray(List<MusicContent.Song> songs) {
        if (songs == null || songs.size() == 0) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        songs.listIterator();
        ListIterator<MusicContent.Song> iterator = songs.listIterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
        // walk back from the end of the list
        while (iterator.hasPrevious()) {
            MusicContent.Song previous = iterator.previous();
            if (previous != null && !TextUtils.isEmpty(previous.getAddressUrl())) {
                uris.add(MusicDrawableProvider.externalUri(previous.getAddressUrl()));
                // The size is checked after each add, so collection stops at 21 URIs; a 30-song
                // list yields its last 21 usable songs, last first.
                if (uris.size() > 20) {
                    break;
                }
            }
        }
        // When uris is empty, toArray stores nothing and nulls the spare slot, so the result is a
        // one-element array holding null; otherwise the array holds exactly the collected URIs.
        Uri[] result = new Uri[1];
        result = uris.toArray(result);
        return result;
    }
}
