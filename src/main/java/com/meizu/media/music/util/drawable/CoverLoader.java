/*
 * Keeps weak references to image views together with the cover URIs each one shows, so that a
 * changed cover can be marked stale on every view and dropped from the image cache. bindViewUris
 * stores a view's URIs as a tag and adds the view to the shared list once. evictCoverAndNotify
 * clears the tag on matching views in a background task while holding the list lock. In
 * onPostExecute it evicts the URI from Fresco's pipeline, broadcasts a cover-change action and
 * runs the optional callback. The same scan prunes dead references and views without URIs.
 */
package com.meizu.media.music.util.drawable;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.LocalBroadcastUtils;
import com.meizu.media.music.util.ParallelAsyncTask;
import com.ruiwei.media.music.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CoverLoader {
    /**
     * Shared across threads; every access goes through synchronized(viewRefs).
     */
    private static ArrayList<ViewRef> viewRefs = new ArrayList<ViewRef>();

    public static void bindViewUris(SimpleDraweeView view, Uri[] uris) {
        if (view == null) return;
        // A null array still clears any earlier binding; the view then stays listed until an
        // eviction scan prunes it.
        view.setTag(R.id.fresco_tag, uris);
        if (uris != null) {
            ViewRef ref = new ViewRef(view);
            synchronized (viewRefs) {
                // contains uses ViewRef.equals, which compares referents, so binding the same view
                // again adds no second entry.
                if (!viewRefs.contains(ref)) {
                    viewRefs.add(ref);
                }
            }
        }
    }

    public static void evictCover(Uri uri) {
        evictCoverAndNotify(uri, null);
    }

    public static void evictCoverAndNotify(final Uri uri, final Runnable callback) {
        // Null or empty URIs do nothing: no task, broadcast or callback.
        if (uri == null || Utils.isEmpty(uri.toString())) {
            return;
        }

        final String uriString = uri.toString();
        new ParallelAsyncTask() {
            @Override
            protected void doInBackground() {
                synchronized (viewRefs) {
                    // Iterates backwards so remove(i) does not shift entries that are still to be
                    // visited.
                    for (int i = viewRefs.size() - 1; i >= 0; i--) {
                        SimpleDraweeView view = viewRefs.get(i).get();
                        if (view != null && view.getTag(R.id.fresco_tag) != null) {
                            Uri[] uris = (Uri[])view.getTag(R.id.fresco_tag);
                            for (Uri uri : uris) {
                                if (uri != null && Utils.equals(uri.toString(), uriString)) {
                                    // Once its tag is cleared, the view is removed on the next
                                    // scan unless it is bound again first.
                                    view.setTag(R.id.fresco_tag, null);
                                    break;
                                }
                            }
                        } else {
                            viewRefs.remove(i);
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                // Evicts only the URI passed in, however many views matched.
                Fresco.getImagePipeline().evictFromCache(uri);
                LocalBroadcastUtils.sendBroadcastAction("mz.music.action.COVER_CHANGE");
                if (callback != null) {
                    callback.run();
                }
            }
        }.execute();
    }

    public static class ViewRef extends WeakReference<SimpleDraweeView> {
        public ViewRef(SimpleDraweeView co) {
            super(co);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ViewRef) {
                // Compares the referenced views rather than the reference objects, so two
                // references to the same view are equal.
                return CommonUtils.isEqual(get(), ((ViewRef)o).get());
            }
            return false;
        }
    }
}
