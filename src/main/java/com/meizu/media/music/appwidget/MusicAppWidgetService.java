/*
 * Supplies the rows of the widget's playlist view. Each request gets a new factory that holds a
 * copy of PlayingStateHelper's playlist, filled in onCreate and refreshed in onDataSetChanged,
 * which runs after the provider's data-change notice. getViewAt builds each row with a title, an
 * artist and a padded index, marks the playing row with the cover, and attaches a fill-in intent
 * that completes the provider's pending intent template.
 */
package com.meizu.media.music.appwidget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.feature.playback.holder.CoverLoader;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlayingStateHelper;
import com.ruiwei.media.music.R;

import java.util.ArrayList;
import java.util.List;

public class MusicAppWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent arg0) {
        return new MusicRemoteViewsFactory();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class MusicRemoteViewsFactory implements RemoteViewsFactory {
        /**
         * A copy of the playlist; the list's rows and its count come only from this copy.
         */
        private List<MusicContent.Song> mWidgetItems = new ArrayList<>();

        @Override
        public void onCreate() {
            // Copies the playlist only when it is non-null and non-empty, so a factory created
            // with no songs starts empty.
            List<MusicContent.Song> playlist = PlayingStateHelper.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if ((!mWidgetItems.equals(playlist) || mWidgetItems.size() != playlist.size())) {
                    mWidgetItems.clear();
                    mWidgetItems.addAll(playlist);
                }
            }
        }

        @Override
        public void onDataSetChanged() {
            // A null playlist keeps the old rows, but an empty one replaces them, so the list
            // clears.
            List<MusicContent.Song> playlist = PlayingStateHelper.getPlaylist();
            if (playlist == null) {
                return;
            } else if ((!mWidgetItems.equals(playlist) || mWidgetItems.size() != playlist.size())) {
                mWidgetItems.clear();
                mWidgetItems.addAll(playlist);
            }
        }

        @Override
        public void onDestroy() {
            mWidgetItems.clear();
        }

        @Override
        public int getCount() {
            return null == mWidgetItems ? 0 : mWidgetItems.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // The playlist may have shrunk since getCount, so positions past the end get no row.
            if (mWidgetItems.size() <= position) {
                return null;
            }
            RemoteViews remoteViews = new RemoteViews(getPackageName(),
                    R.layout.widget_song_item);
            String songTitle = mWidgetItems.get(position).getTitle();
            String songArtist = mWidgetItems.get(position).getArtist();
            remoteViews.setTextViewText(R.id.song_title,
                    MusicTools.checkSongName(getApplicationContext(), songTitle));
            remoteViews.setTextViewText(R.id.song_singer,
                    MusicTools.checkArtistName(getApplicationContext(), songArtist));
            // Rows are numbered from one and padded to two digits: position 0 gives "01", position
            // 9 gives "10", and position 99 gives "100", whose three characters get the smaller
            // 23sp text.
            String index = checkPosition(position + 1);
            if (index.length() > 2) {
                remoteViews.setTextViewTextSize(R.id.song_pos, TypedValue.COMPLEX_UNIT_SP, 23);
            } else {
                remoteViews.setTextViewTextSize(R.id.song_pos, TypedValue.COMPLEX_UNIT_SP, 26);
            }
            remoteViews.setTextViewText(R.id.song_pos, index);
            // The row whose position equals PlayingStateHelper.getPlayMode() shows the current
            // cover instead of its number, with a highlighted background; a missing or recycled
            // bitmap shows the default cover.
            if (position == PlayingStateHelper.getPlayMode()) {
                remoteViews.setViewVisibility(R.id.mini_cover, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.song_pos, View.GONE);
                Bitmap bitmap = CoverLoader.getInstance().result.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    remoteViews.setImageViewBitmap(R.id.mini_cover, bitmap);
                } else {
                    remoteViews.setImageViewResource(R.id.mini_cover, R.drawable.cover_default_small);
                }
                remoteViews.setInt(R.id.item_id, "setBackgroundResource", R.color.white_20);
            } else {
                remoteViews.setInt(R.id.item_id, "setBackgroundResource", com.meizu.media.common.R.color.transparent);
                remoteViews.setViewVisibility(R.id.mini_cover, View.GONE);
                remoteViews.setViewVisibility(R.id.song_pos, View.VISIBLE);
            }
            // The fill-in intent adds the row position as "pos", plus the play command action, to
            // the template set in the provider's setLayout.
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("pos", position);
            fillInIntent.setAction("com.meizu.media.music.player.musicservicecommand.play");
            remoteViews.setOnClickFillInIntent(R.id.item_id, fillInIntent);
            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(getPackageName(), R.layout.widget_empty_item);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Values up to 9 get a leading zero, so 5 becomes "05"; larger values are returned as they
         * are.
         */
        private String checkPosition(int position) {
            if (position <= 9) {
                return "0" + String.valueOf(position);
            }
            return String.valueOf(position);
        }
    }
}
