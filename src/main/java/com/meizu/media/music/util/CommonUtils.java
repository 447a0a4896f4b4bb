/*
 * Small static helpers: null-safe equality, a per-parent view lookup memoised in view tags,
 * directory creation, and an unchecked list copy.
 */
package com.meizu.media.music.util;

import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils{

	public static boolean isEqual(Object a, Object b) {
        return (a == null && b == null) ? true
                : (a == null || b == null) ? false : a.equals(b);
    }

    @SuppressWarnings("unchecked")
    public static <E extends View> E getCachedView(View parent, int viewId) {
        if (parent == null) {
            return null;
        }
        // The viewId is reused as the tag key, and Android requires keyed tags to use resource
        // ids.
        Object obj = parent.getTag(viewId);
        if (obj == null) {
            obj = parent.findViewById(viewId);
            parent.setTag(viewId, obj);
        }
        return (E) obj;
    }

    public static File ensureDirectory(String pathname) {
        File file = new File(pathname);
        if (file.isDirectory()) {
            return file;
        }
        // A plain file at the path is deleted so mkdirs can create the folder; if either step
        // fails, the method returns null.
        if (file.exists()) {
            file.delete();
        }
        if (!file.mkdirs()) {
            return null;
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    public static <T, E> List<T> copyList(List<E> elementList) {
        if (elementList == null) {
            return null;
        }
        List<T> copyList = new ArrayList<T>();
        for (E element : elementList) {
            // The cast is unchecked, so a wrong element type only fails later, when the element is
            // read as T.
            copyList.add((T) element);
        }
        return copyList;
    }
}
