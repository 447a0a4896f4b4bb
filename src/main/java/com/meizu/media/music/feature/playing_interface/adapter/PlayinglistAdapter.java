/*
 * Shows the current play queue and lets the user jump to songs or remove them. It starts from the
 * shared playing state's song list and index, then stays in step through event-bus events
 * delivered on the main thread: a new song list replaces the data, and a position event moves the
 * highlighted row. Tapping a row asks the playback service to play that position. Each row's
 * remove button carries its position as a tag, so one shared listener can ask the service to drop
 * that row.
 */
package com.meizu.media.music.feature.playing_interface.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meizu.media.music.adapter.base.ListDataAdapter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.feature.playback.PositionEvent;
import com.meizu.media.music.feature.playback.SongListEvent;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.PlayingStateHelper;
import com.ruiwei.media.music.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayinglistAdapter extends ListDataAdapter<MusicContent.Song> implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Row drawn in the highlight color; bindView compares it against each adapter position.
     */
    private int playingIndex;

    public PlayinglistAdapter(Context context) {
        super(context, PlayingStateHelper.getPlayingState().getPlaylistSongs());
        playingIndex = PlayingStateHelper.getPlayingState().getPlayIndex();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Event subscription follows the observer's lifetime, so events arrive only while a list
        // view is attached.
        EventBusHelper.register(this);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSonglistChanged(SongListEvent songListEvent) {
        setData(songListEvent.songs);
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaylistMessage(PositionEvent PositionEvent) {
        // The event's endTime value is taken as the new playing row, then every row redraws.
        playingIndex = PositionEvent.endTime;
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position, MusicContent.Song song) {
        boolean isPlayingRow = (playingIndex == position);

        TextView titleView = (TextView) view.findViewById(R.id.item_title);
        TextView subtitleView = (TextView) view.findViewById(R.id.item_subtitle);
        View removeButton = view.findViewById(R.id.item_remove);

        titleView.setText(song.getTitle());
        subtitleView.setText(MusicStringUtil.formatArtistAlbumWithDefaults(song.getArtist(), song.getAlbum()));
        titleView.setTextColor(mContext.getResources().getColor(isPlayingRow ? R.color.music_color : R.color.black_90));
        subtitleView.setTextColor(mContext.getResources().getColor(isPlayingRow ? R.color.music_color : R.color.black_45));
        // The tag is rewritten on every bind because recycled row views change position.
        removeButton.setTag(position);
    }

    @Override
    protected View newView(Context context, int position, List<MusicContent.Song> songs) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.newplaying_songlist_item, null);
        // One listener serves all rows; the row is told apart by the tag set in bindView.
        v.findViewById(R.id.item_remove).setOnClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            PlaybackServiceProxy.getProxy().play(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        try {
            // Sends the row position as the single element to remove.
            PlaybackServiceProxy.getProxy().removeIdsFromList(new int[] {position});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
