/*
 * Shows toasts from any thread by posting each one to the main thread through ThreadUtils, using
 * the application instance as context. Empty text and non-positive resource ids are ignored, and
 * the favorite hint is shown only once, tracked by a flag in preference store 3.
 */
package com.meizu.media.music.util;

import android.widget.Toast;

import com.meizu.common.widget.CustomToast;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.ruiwei.media.music.R;

public class ToastHelper {
    public static void showToastResource(final int resId) {
        // The no_songs message is deliberately filtered out here even though its id is valid.
        // Duration 0 is Toast.LENGTH_SHORT.
        if (resId > 0 && resId != R.string.no_songs) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MusicApplication.getInstance(), resId, 0).show();
                }
            });
        }
    }

    public static void showToastText(final String text) {
        if (!Utils.isEmpty(text)) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MusicApplication.getInstance(), text, 0).show();
                }
            });
        }
    }

    public static void showCommonToast(final int resId) {
        if (resId > 0) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeText(MusicApplication.getInstance(), resId, 0).show();
                }
            });
        }
    }

    /**
     * The flag defaults to true and is cleared right after the first show, so later calls show
     * nothing.
     */
    public static void showAddToFavoriteToastOnce() {
        boolean showAddToFavoriteToast = SharedPrefManager.getBoolean(3, "toast_add_to_favorite", true);
        if (showAddToFavoriteToast) {
            showCommonToast(R.string.add_to_favorite);
            SharedPrefManager.setBoolean(3, "toast_add_to_favorite", false);
        }
    }
}
