/*
 * Queries the local songs in the sort order stored under local_music_sort, returns that cursor,
 * and keeps a String array that notifyContentChanged hands back after the load.
 */
package com.meizu.media.music.loader;

import android.content.Context;
import android.database.Cursor;

import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.loader.base.ThrottlingCursorLoader;
import com.meizu.media.music.util.CursorUtils;
import com.meizu.media.music.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public final class LocalPathLoader extends ThrottlingCursorLoader {
    private String[] paths;

    public LocalPathLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor;
        String sort = SharedPrefManager.getString(3, "local_music_sort", "list_sort_time");
        cursor = QueryManager.getInstance().querySongsSorted(sort);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                List stringList = new ArrayList();
                if (cursor.moveToFirst()) {
                    do {
                        // Each row's _data column is collected in cursor order.
                        stringList.add(cursor.getString(cursor.getColumnIndex("_data")));
                    } while (cursor.moveToNext());
                }
                paths = (String[]) stringList.toArray(new String[stringList.size()]);
            }
        }
        // This runs on every load, null cursor included, and its result replaces whatever the loop
        // above stored in paths.
        paths = CursorUtils.toStringArray(cursor);

        return cursor;
    }

    /**
     * Returns null until loadInBackground has run once.
     */
    public String[] notifyContentChanged() {
        return paths;
    }
}
