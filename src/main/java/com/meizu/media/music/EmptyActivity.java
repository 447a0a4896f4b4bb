package com.meizu.media.music;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.ToastHelper;
import com.ruiwei.media.music.R;

/**
 * Invisible entry for launches from outside an activity (receivers, services, the player
 * launcher). Playback actions start playing and open the player; a link or a screen name goes on
 * to MusicActivity's routing; a bare start only brings the app to the front. It finishes at once.
 */
public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String action = intent.getAction();
        if ("play_recent".equals(action) || "play_all_local".equals(action)) {
            final boolean recent = "play_recent".equals(action);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (recent) {
                        long id = MusicDatabaseHelper.getOrCreatePlaylistId(MusicApplication.getInstance(), 2);
                        MusicPlayHelper.playPlaylist(MusicContent.Playlist.restorePlaylistWithId(MusicApplication.getInstance(), id));
                    } else {
                        Cursor cursor = QueryManager.getInstance().querySongsSorted(
                                SharedPrefManager.getString(3, "local_music_sort", "list_sort_time"));
                        try {
                            MusicPlayHelper.playCursorAll(cursor);
                        } finally {
                            Utils.closeSilently(cursor);
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            startActivity(new Intent("com.meizu.media.music.player.PLAYBACK_VIEWER").setClass(this, MusicActivity.class));
        } else if ("play_private_fm".equals(action) || "play_scene_audio".equals(action)) {
            // Personal radio and scene audio are online services.
            ToastHelper.showToastResource(R.string.no_online_music);
        } else if (intent.getData() != null || intent.hasExtra(FragmentContainerActivity.fragmentNameKey)) {
            startActivity(new Intent(intent).setClass(this, MusicActivity.class));
        }
        finish();
    }
}
