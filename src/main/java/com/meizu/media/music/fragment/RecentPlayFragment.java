/*
 * Shows the recently played playlist as a recycler list, newest first, with a header row that
 * shuffles the whole list. onActivityCreated resolves the playlist id, PlaylistSongLoader queries
 * its songs in the background, and handleCursorLoaded pushes the cursor into RecentPlayAdapter and
 * switches between the content and the empty view. Row taps play playable songs, icon taps open
 * the song's album detail, and menu choice events posted while the fragment is resumed open a
 * multi-choice screen for this playlist. The adapter, the loader callbacks and the click handlers
 * all read songs by fixed cursor column indices, so they depend on the projection the loader sets.
 */
package com.meizu.media.music.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.media.music.adapter.base.CursorRecyclerAdapter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment;
import com.meizu.media.music.fragment.detail.LocalAlbumDetailFragment;
import com.meizu.media.music.loader.base.ThrottlingCursorLoader;
import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.ToastHelper;
import com.meizu.media.music.util.menuchoice.ChoiceState;
import com.meizu.media.music.util.menuchoice.choice.InflatedMenuChoice;
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector;
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice;
import com.meizu.media.music.widget.item.base.BaseSongItem;
import com.meizu.media.music.widget.item.menu.MenuForListData;
import com.meizu.media.musicuxip.UsageStats;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RecentPlayFragment extends BaseRecyclerViewFragment<Cursor> {
    private RecentPlayAdapter adapter = null;
    /**
     * Boxed id of the recent-play playlist, null until onActivityCreated; createAdapter calls
     * toString and onEventMainThread calls longValue on it, so neither may run before it is
     * assigned.
     */
    private Long playlistId;
    /**
     * Header row that starts shuffle play; updateSongCount shows it only when the list holds more
     * than one song.
     */
    private View randomLayout = null;
    private TextView collectCountView = null;
    private boolean collectCountVisible = true;

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        handleCursorLoaded(loader, data);
    }

    @Override
    protected void setupAdapter() {
        // An adapter that already exists is reused when setupAdapter runs again, so its cursor,
        // song paths and click listener are kept.
        if (adapter == null) {
            adapter = createAdapter();
        }
        setAdapter(adapter);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @SuppressWarnings("NullableProblems") final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.music_random_recycler, container, false);
        randomLayout = rootView.findViewById(R.id.random_layout);
        collectCountView = (TextView) rootView.findViewById(R.id.collect_count);
        randomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header shuffles whatever cursor the adapter holds; until
                // setupAdapter has run there is nothing to play.
                if(null == adapter) {
                    return;
                }
                final Cursor cursor = adapter.getCursor();
                shufflePlayList(cursor);
            }
        });
        return rootView;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Resolved first, because onCreateLoader and createAdapter both read it.
        playlistId = MusicDatabaseHelper.getOrCreatePlaylistId(getActivity(), 2);
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        return new PlaylistSongLoader(getActivity(), playlistId);
    }

    @Override
    protected String[] getBroadcastActions() {
        // Cover changes arrive as this broadcast, and onIntentReceived rebinds every row so song
        // icons are drawn again.
        return new String[] {"mz.music.action.COVER_CHANGE"};
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.recently_play);
    }

    protected RecentPlayAdapter createAdapter() {
        // Inside the listener below, adapter refers to this local instance rather than the field,
        // so clicks work even before setupAdapter assigns the field.
        RecentPlayAdapter adapter = new RecentPlayAdapter(getActivity(),playlistId.toString());
        adapter.setItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null && adapter != null) {
                    // The icon view's tag must hold the Integer row position; moveToCursorPosition
                    // returns null when that row cannot be reached, and the click is then ignored.
                    int position = ((Integer)tag).intValue();
                    final Cursor cursor = adapter.moveToCursorPosition(position);
                    if (cursor == null) {
                        return;
                    }
                    // The caller's list_id argument is forwarded unchanged, or null when the
                    // fragment has no arguments.
                    String listId = null;
                    if(getArguments() != null) {
                        listId = getArguments().getString("list_id");
                    }
                    String name ;
                    // Columns 8, 7, 9 and 6 are read as album id, album name, artist and song path
                    // for the album detail screen.
                    long albumId = cursor.getLong(8);
                    long songId = cursor.getLong(1);
                    name = cursor.getString(7);
                    String artis = cursor.getString(9);
                    String path = cursor.getString(6);
                    Bundle args = new Bundle();
                    args.putString("list_id", listId);
                    args.putLong("album_id", albumId);
                    args.putString("album_name", name);
                    args.putString("artis", artis);
                    args.putString("song_path", path);
                    String key = "com.meizu.media.music.fragment.RecentPlayFragment";
                    args.putString(key, key);
                    // A song with album id 0 gets a toast instead of the detail screen; otherwise
                    // the detail screen is launched with list_type -5.
                    if(albumId == 0l) {
                        ToastHelper.showToastResource(R.string.on_album_detail);
                    }else {
                        args.putInt("list_type", -5);
                        FragmentContainerActivity.launchFragment(getActivity(), LocalAlbumDetailFragment.class, args);
                    }
                }
            }
        });
        return adapter;
    }

    @Override
    protected String getEmptyText() {
        return getResources().getString(R.string.no_recently_play_string);
    }

    @Override
    protected void initEmptyView(View view) {
        // 初始化空界面
        mEmptyView = (LinearLayout) view.findViewById(R.id.file_empty_view);
        mEmptyText = (TextView) view.findViewById(R.id.file_empty_text);
    }

    /**
     * Loads the songs of one playlist from the song-map union view, newest first by timestamp, and
     * keeps the playlist row it found so the UI thread can read it once loading ends.
     */
    static public class PlaylistSongLoader extends ThrottlingCursorLoader {
        private long playlistId = 0;
        private List<String> songPaths = new ArrayList<>();
        private MusicContent.Playlist playlist = null;

        public PlaylistSongLoader(Context context, long playlistId) {
            super(context);
            this.playlistId = playlistId;
            setUri(MusicContent.SongMapUnion.SONG_MAP_UNION_URI);
            setProjection(MusicContent.SongMapUnion.SONG_MAP_UNION_PROJECTION);
            // For playlistId 5 the selection becomes playlist_key=5 AND sync_state<>2 AND type<>0,
            // so rows with sync_state 2 or type 0 are left out.
            String where = "playlist_key=" + playlistId + " AND sync_state<>2";
            setSelection(where + " AND type<>0");
            setSortOrder("timestamp DESC");
        }

        /**
         * Returns the playlist row cached by the last successful loadInBackground, or null if none
         * has succeeded yet.
         */
        public MusicContent.Playlist notifyContentChanged() {
            return playlist;
        }

        public List<String> getSongPaths() {
            return songPaths;
        }

        @Override
        public Cursor loadInBackground() {
            // If the playlist row is missing, null is returned without querying songs, and
            // handleCursorLoaded then shows the empty view.
            MusicContent.Playlist playlistTemp = MusicContent.Playlist
                    .restorePlaylistWithId(getContext(), playlistId);
            if(playlistTemp == null) {
                return null;
            }
            // Cached only on success, so a failed lookup leaves the previous playlist in place.
            playlist = playlistTemp;
            return super.loadInBackground();
        }
    }

    /**
     * The loader must be the PlaylistSongLoader from onCreateLoader, because it is cast to read
     * the cached playlist. A null or closed cursor shows the empty state; otherwise the header is
     * updated before the cursor is swapped in, and content is shown only when at least one row
     * exists.
     */
    public void handleCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            PlaylistSongLoader playlistSongLoader = (PlaylistSongLoader)loader;
            MusicContent.Playlist playlist = playlistSongLoader.notifyContentChanged();

            updateSongCount(playlist, cursor);
            adapter.setSongPaths(playlistSongLoader.getSongPaths());
            adapter.swapCursor(cursor);
            setContentVisibility(cursor.getCount() > 0,false);
        } else {
            setContentVisibility(false,false);
        }
    }

    /**
     * Needs both a live cursor and a loaded playlist. With 3 rows the shuffle header is shown and
     * songs_count2 is formatted with 3; with zero or one row the header is hidden.
     */
    private void updateSongCount(final MusicContent.Playlist playlist,final Cursor data) {
        if(null == data || data.isClosed() || null == playlist){
            return;
        }
        if (data.getCount() > 1) {
            randomLayout.setVisibility(View.VISIBLE);
            collectCountView.setText(getResources().getString(R.string.songs_count2, data.getCount()));
        } else {
            collectCountVisible = false;
            randomLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(MzRecyclerView parent, View view, int position, long id) {
        // Positions count header views, so header taps are ignored and the rest are shifted to
        // cursor rows; with one header, position 4 reads cursor row 3.
        if (position < parent.getHeaderViewsCount()) {
            return;
        }
        final Cursor cursor = adapter.getCursor();
        position -= parent.getHeaderViewsCount();
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToPosition(position)) {
                // This is the same test bindItemView uses to enable a row: only song type 1 or
                // playing state 2 starts playback, beginning at the tapped row.
                int songType = cursor.getInt(22);
                int playingType = cursor.getInt(14);
                if (songType == 1
                        || playingType == 2) {
                    MusicPlayHelper.playCursorInBackground(cursor,position);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Event bus registration lasts only while the fragment is resumed, so ChoiceState events
        // are handled only while this screen is in front.
        EventBusHelper.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.register(this);
    }

    /**
     * Binds each cursor row to a BaseSongItem and attaches per-row menu data built from the single
     * choice listener registered in the constructor.
     */
    private class RecentPlayAdapter extends CursorRecyclerAdapter {
        private View.OnClickListener itemClickListener = null;
        private List<String> songPaths = null;
        private String listId = null;

        public RecentPlayAdapter(Context context,String listId) {
            super(context);
            this.listId = listId;
            // Key 0 holds the menu choice handler that the MenuForListData of every row points to.
            mChoiceListeners.put(0,
                    new InflatedMenuChoice(new MenuItemCollector(context,new SingleItemChoice(0))));
        }

        public void setSongPaths(List<String> songPaths) {
            this.songPaths = songPaths;
        }

        public void setItemClickListener(View.OnClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public void bindItemView(View view, int position, Cursor cursor) {
            // Column reads follow the loader's projection: 2 title, 7 album, 9 artist, 6 path, 3
            // key, 14 playing state, 22 song type, 24 fee mode.
            String title = cursor.getString(2);
            String albumName = cursor.getString(7);
            String artistName = cursor.getString(9);
            String songPath = cursor.getString(6);
            String songKey = cursor.getString(3);
            int playingState = cursor.getInt(14);
            int songType = cursor.getInt(22);
            int feeMode = cursor.getInt(24);
            String comment = MusicStringUtil.formatArtistAlbumWithDefaults(artistName, albumName);
            // The row position is taken from the cursor itself and is used both for the icon
            // request and for the menu item id.
            int position1 = cursor.getPosition();
            BaseSongItem item = (BaseSongItem)view;
            item.setTitle(title);
            item.setComment(comment);
            item.bindAddress(songPath);
            item.setIconData(position1, new Uri[] {MusicDrawableProvider.buildUri(songPath)});
            int qualityType = cursor.getInt(17);
            final int isCp = cursor.getInt(11);
            // When column 11 is 1 the badge uses column 19, otherwise column 17, and in both cases
            // it is paired with the fee mode.
            if(isCp == 1){
                int displayType = cursor.getInt(19);
                item.setQualityOrFeemode(displayType, feeMode);
            }else{
                item.setQualityOrFeemode(qualityType, feeMode);
            }
            // Matches the check in onItemClick, so disabled rows are exactly the ones a tap will
            // not play.
            boolean enable = songType == 1
                    || playingState == 2;
            item.setEnabled(enable);
            MenuForListData menuForListData = new MenuForListData(mChoiceListeners.get(0),
                    position1,getItemId(position1),null,listId);
            item.setCurrentData(menuForListData);
        }

        @Override
        public View newView(ViewGroup parent, int viewType) {
            BaseSongItem item = new BaseSongItem(mContext);
            // Every item's icon gets the same listener, which opens album detail for the position
            // stored in the tag.
            item.setIconClickListener(itemClickListener);
            return item;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared after super, so this screen shows no options menu items even though
        // setHasOptionsMenu is on.
        menu.clear();
    }

    /**
     * Acts only on an open, non-empty cursor. Shuffle and repeat modes are set on the playback
     * service first, then the cursor is played with -1 as the start position instead of a row
     * index; a RemoteException stops the remaining steps and is printed.
     */
    private void shufflePlayList(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            UsageStats.recordEvent(this, "randomPlay", null);
            try {
                IPlaybackService service = PlaybackServiceProxy.getProxy();
                service.setShuffle(1);
                service.setRepeat(1);
                MusicPlayHelper.playCursorInBackground(cursor,-1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ChoiceState choiceState) {
        Bundle bundle = new Bundle();
        bundle.putInt("multichoice_type", 5);
        bundle.putInt("list_type", 0);
        bundle.putLong("list_id", playlistId.longValue());
        bundle.putInt("multichoice_position", choiceState.getValue());
        FragmentContainerActivity
                .launchFragment(getActivity(), MultiChoiceFragment.class, bundle);
    }

    @Override
    protected void openAddMusic(){
    }
}
