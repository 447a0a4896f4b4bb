/*
 * Turns an external-call intent into playback work off the main thread. onReceive cancels any
 * earlier AsyncTask held by this receiver instance and starts a new one. Its background step
 * parses the intent into an ExternalcallBean, keeps only open types 3 and 4, and builds a
 * HybridResult. Its main-thread step starts playback of the result's play unit only when the type
 * is 3. A parse that yields null, any other open type, or a start value of -1 gives a null result,
 * which the main-thread step ignores.
 */
package com.meizu.media.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.data.bean.ExternalcallBean;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.player.playunit.BasePlayUnit;
import com.meizu.media.music.player.playunit.FolderPlayUnit;
import com.meizu.media.music.player.playunit.ListPlayUnit;
import com.meizu.media.music.player.playunit.PlaylistPlayUnit;
import com.meizu.media.music.util.ExternalcallUtils;
import com.meizu.media.music.util.MusicPlayHelper;

import java.util.List;

public class MusicHybridReceiver extends BroadcastReceiver {
    /**
     * Last task started by this receiver instance; an earlier one is cancelled with interruption
     * allowed before a new one is stored here.
     */
    private AsyncTask loadTask;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new AsyncTask<Intent, Object, HybridResult>() {

            @Override
            protected HybridResult doInBackground(Intent... params) {
                return resolveHybrid(params);
            }

            @Override
            protected void onPostExecute(HybridResult result) {
                handleResult(result);
            }

            protected HybridResult resolveHybrid(Intent... params) {
                final ExternalcallBean bean = ExternalcallUtils.parseExternalcall(params[0]);
                if (bean == null) return null;
                final int openType = bean.getOpenType();
                if (openType != 3
                        && openType != 4) {
                    return null;
                }
                final long startValue = Long.valueOf(bean.getStartValue());
                if (startValue == -1) return null;
                final HybridResult hybridResult = new HybridResult();
                hybridResult.type = openType;
                hybridResult.startValue = startValue;
                hybridResult.activityType =  bean.getActivityType();
                // Activity types 5, 6 and 7 each wrap the start value and inner title in a
                // different play unit. Type 8 plays the playlist by id right here when the open
                // type is 3, or fetches songs by id into songs when it is 4. Any other activity
                // type leaves item and songs null.
                switch (bean.getActivityType()) {
                    case 5: {
                        hybridResult.item = new ListPlayUnit(startValue, bean.getInnerTitle());
                        break;
                    }
                    case 6: {
                        hybridResult.item = new FolderPlayUnit(startValue, bean.getInnerTitle());
                        break;
                    }
                    case 7: {
                        hybridResult.item = new PlaylistPlayUnit(startValue, bean.getInnerTitle());
                        break;
                    }
                    case 8: {
                        if (openType == 3) {
                            MusicPlayHelper.playPlaylistById(startValue);
                        } else if (openType == 4) {
                            hybridResult.songs = RequestManager.getInstance().searchSongById(startValue);
                        }
                        break;
                    }
                }

                return hybridResult;
            }

            protected void handleResult(HybridResult result) {
                if (result == null) {
                    return;
                }
                // Example: open type 4 with activity type 5 builds a ListPlayUnit, but nothing is
                // played here; only type 3 reaches playCollection.
                if (result.type == 3) {
                    MusicPlayHelper.playCollection(result.item);
                }
            }

        }.execute(intent);
    }

    /**
     * Carries the parsed values from the background step to onPostExecute on the main thread.
     */
    private class HybridResult {
        int type;
        BasePlayUnit item;
        List<SongBean> songs;
        long startValue;
        int activityType;
    }
}
