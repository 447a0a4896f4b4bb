/*
 * Shows the user's playlists in a recycler list. A background cursor loader with id 0 turns
 * playlist rows into QueryResult entries that carry section-header flags and cover image URIs.
 * When a load finishes, refreshPlaylists toggles the empty view, may open the add-music screen for
 * a just-created playlist, and replaces the playlist rows in the adapter. Tapping a row opens a
 * screen chosen by playlist type, and each row's menu goes through a per-type choice to an
 * executor that deletes, plays, queues or edits. Event bus events are received only between
 * onResume and onPause.
 */
package com.meizu.media.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.common.utils.ThreadPool;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.adapter.base.ListRecyclerAdapter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.data.QueryResult;
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment;
import com.meizu.media.music.fragment.detail.LocalPlaylistDetailFragment;
import com.meizu.media.music.fragment.detail.LocalPlaylistEditFragment;
import com.meizu.media.music.fragment.detail.PlaylistCueFragment;
import com.meizu.media.music.loader.base.ThrottlingCursorLoader;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.OperationUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.PlaylistHelper;
import com.meizu.media.music.util.RecyclerViewPadding;
import com.meizu.media.music.util.UriListHelper;
import com.meizu.media.music.util.WeakCallbackHolder;
import com.meizu.media.music.util.menuchoice.ChoiceState;
import com.meizu.media.music.util.menuchoice.choice.InflatedMenuChoice;
import com.meizu.media.music.util.menuchoice.choice.MenuChoiceBase;
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector;
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection;
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice;
import com.meizu.media.music.widget.item.MusicListItem;
import com.meizu.media.music.widget.item.PlaylistItem;
import com.meizu.media.music.widget.item.menu.MenuForListData;
import com.meizu.media.musicuxip.UsageStats;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MzRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment built on the base recycler fragment. Loader callbacks, empty-view handling, the options
 * menu and row clicks are routed through the overrides below.
 */
public class MyPlayListFragment extends BaseRecyclerViewFragment {
    /**
     * Created lazily in setupAdapter and kept across view recreations. Each row's count field
     * doubles as its view type.
     */
    private PlaylistAdapter adapter;
    /**
     * Cancelled and cleared in onDestroyView so a running task does not outlive the view.
     */
    private AsyncTask loadTask;
    /**
     * Id of a playlist just created from the options menu, or -1 when nothing is pending.
     * navigateToAddMusic resets it to -1 once it has navigated.
     */
    private long pendingPlaylistId = -1;
    /**
     * Looked up in initEmptyView. refreshPlaylists uses it, so initEmptyView must have run before
     * any load result arrives.
     */
    private View emptyView;

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The cursor only decides whether the empty view shows. The rows themselves come from the
        // list the loader built alongside it.
        refreshPlaylists((Loader<Cursor>) loader, (Cursor) o);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_playlist_layout, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.playlist_menu, menu);
        // The shared playlist menu's publish item is relabelled so that it creates a playlist
        // here.
        menu.findItem(R.id.publish_play_list).setTitle(R.string.create_playlist_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.publish_play_list) {
            // A quick second tap is swallowed but still reported as handled, so only one name
            // dialog opens.
            if (MusicTools.isFastDoubleClick()) {
                return true;
            }
            PlaylistHelper.showPlaylistNameDialog(getActivity(), null, new PlaylistHelper.PlaylistCallback() {
                @Override
                public void onPlaylistSelected(long playlistId) {
                    UsageStats.recordEvent(MyPlayListFragment.this, "newPlaylist", null);
                    // The id is remembered before the navigation attempt. If the new playlist is
                    // not yet in the adapter data, navigateToAddMusic returns early and the next
                    // finished load retries with this id.
                    pendingPlaylistId = playlistId;
                    navigateToAddMusic(pendingPlaylistId, (List) adapter.getData());
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initEmptyView(View view) {
        emptyView = view.findViewById(R.id.file_empty_view);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.file_empty_text);
        // The shared empty layout gets the my-playlist message before the base class sets it up.
        emptyText.setText(R.string.empty_my_playlist);
        super.initEmptyView(view);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 0 is handled here. Every other id goes to the base fragment.
        if(id == 0){
            return new PlaylistLoader(getActivity());
        }
        return super.onCreateLoader(id, args);
    }

    public void refreshPlaylists(Loader<Cursor> loader, Cursor data) {
        // Emptiness is judged from the cursor's row count, not from the list the loader derived
        // from it.
        if (data == null || data.getCount() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The instanceof check keeps the cast safe when the base class delivers results for other
        // loaders.
        if (loader.getId() == 0 && loader instanceof PlaylistLoader) {
            PlaylistLoader playlistLoader = (PlaylistLoader) loader;
            // notifyContentChanged only returns the list cached by the loader's last
            // loadInBackground. Navigation is tried against it before the adapter is refreshed.
            navigateToAddMusic(pendingPlaylistId, playlistLoader.notifyContentChanged());
            // Replaces only the playlist rows (count 7), leaving other rows in place.
            adapter.replaceItems(playlistLoader.notifyContentChanged());
        }
    }

    @Override
    protected void configureLayout() {
        RecyclerViewPadding.applyHorizontalPadding(mRecyclerView, 4, 0);
    }

    @Override
    protected void setupAdapter() {
        // Reusing an existing adapter keeps its data when the view is recreated.
        if (adapter == null) {
            adapter = new PlaylistAdapter(getActivity());
        }
        setAdapter(adapter);
    }

    @Override
    protected boolean isMultiChoiceEnabled() {
        // Multi-choice is off, which is why setupMultiChoiceCallback has nothing to register.
        return false;
    }

    @Override
    protected void setupMultiChoiceCallback() {

    }

    @Override
    protected String getTitle() {
        return getString(R.string.my_playlist);
    }

    @Override
    public void onItemClick(MzRecyclerView parent, View view, int position, long id) {
        if (MusicTools.isFastDoubleClick()) {
            return;
        }
        // Only rows whose count is 7 hold playlists. Header rows and any other type fall through
        // without action.
        int type = adapter.getItemType(position);
        WeakCallbackHolder.notifyListener();
        final Bundle bundle = new Bundle();
        if (type == 7) {
            QueryResult result = (QueryResult) adapter.getItem(position);
            if (result != null && result.entry != null) {
                MusicContent.Playlist playlist = result.entry.playlist;
                // Playlists with a negative id are not opened.
                if (playlist != null && playlist.mId >= 0) {
                    // The keys are filled for the general case first. The cue branch then
                    // overwrites list_type and list_id, because Bundle keys with the same name
                    // replace each other.
                    bundle.putInt("list_type", 0);
                    bundle.putInt("playlist_type", playlist.getType());
                    bundle.putLong("list_id", playlist.mId);
                    bundle.putString("title", playlist.getName());
                    // Type 5 opens the cue screen with list_type -14 and the cue key as a string
                    // id. Type 0 opens the local detail screen. Any other type launches nothing.
                    if (playlist.getType() == 5) {
                        UsageStats.recordEvent(MyPlayListFragment.this, "cue", null);
                        bundle.putInt("list_type", -14);
                        bundle.putString("list_id", String.valueOf(playlist.getCueKey()));
                        bundle.putString("artis", playlist.getAuthor());
                        FragmentContainerActivity.launchFragment(getActivity(), PlaylistCueFragment.class, bundle);
                    } else if (playlist.getType() == 0) {
                        UsageStats.recordEvent(MyPlayListFragment.this, "local", null);
                        bundle.putBoolean("list_publish", playlist.isPublished());
                        FragmentContainerActivity.launchFragment(getActivity(), LocalPlaylistDetailFragment.class, bundle);
                    }
                }
            }
        }
    }

    @Override
    protected String[] getBroadcastActions() {
        // These two actions are registered with the base fragment, which calls onIntentReceived
        // when they arrive.
        return new String[] { "mz.music.action.COVER_CHANGE", "mz.music.action.MESSAGE_CHANGE" };
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        String action = intent.getAction();
        // A cover change rebinds every row so playlist images reload. A message change currently
        // triggers nothing.
        if (Utils.equals(action, "mz.music.action.COVER_CHANGE")) {
            adapter.notifyDataSetChanged();
        } else if (Utils.equals(action, "mz.music.action.MESSAGE_CHANGE")) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means onEventMainThread runs only while
        // the fragment is resumed.
        EventBusHelper.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            // cancel(true) may interrupt the task's thread, and the reference is cleared so it is
            // not cancelled twice.
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Opens the add-music screen for playlistId only once that playlist appears in list.
     * Non-positive ids, including the -1 "nothing pending" value, and null or empty lists return
     * at once. For example, with id 12 and a list holding playlists 15 and 12, the loop finds 12
     * and the screen opens with new_create_list_id 12. If 12 is absent, pendingPlaylistId keeps
     * its value for the next attempt.
     */
    public void navigateToAddMusic(long playlistId, List<QueryResult> list) {
        if (playlistId <= 0 || list == null || list.size() <= 0) {
            return;
        }
        boolean canNavigate = false;
        for (QueryResult result : list) {
            QueryResult.QueryEntry entry = result.entry;
            // Header rows may carry no entry or playlist, so both are checked before comparing
            // ids.
            if (entry != null && entry.playlist != null){
                if(entry.playlist.mId == playlistId){
                    canNavigate = true;
                    break;
                }
            }
        }
        if (!canNavigate){
            return;
        }
        // Cleared before launching so that later finished loads do not open the add-music screen
        // again.
        pendingPlaylistId = -1;
        Bundle bundle = new Bundle();
        bundle.putLong("new_create_list_id", playlistId);
        FragmentContainerActivity.launchFragment(getActivity(), AddMusicFragment.class, bundle);
    }

    @Subscribe
    public void onEventMainThread(ChoiceState state) {
        // The event's value is used as an adapter position. The matching playlist opens in the
        // local detail screen with list_type -15 and its id passed as a string.
        QueryResult result = (QueryResult) adapter.getItem(state.getValue());
        if (result != null && result.entry != null) {
            MusicContent.Playlist playlist = result.entry.playlist;
            if (playlist != null && playlist.mId >= 0) {
                Bundle bundle = new Bundle();
                bundle.putString("list_id", String.valueOf(playlist.mId));
                bundle.putInt("list_type", -15);
                bundle.putBoolean("list_publish", playlist.isPublished());
                FragmentContainerActivity.launchFragment(getActivity(), LocalPlaylistDetailFragment.class, bundle);
            }
        }
    }

    /**
     * Computes the menu flag bitmask for one row's menu. getType() is compared against the same
     * ids the adapter passes as choiceId: -20, -14 and -21.
     */
    public class ChoiceFlagsProvider extends SingleItemChoice {

        public ChoiceFlagsProvider(int choiceId) {
            super(choiceId);
        }

        @Override
        public int getMenuFlags() {
            // Starts at 1 and becomes 2 while the service plays a song that is null or whose music
            // type is not 2. Then 0x400 is always added, plus 0x80 for -20 or 0x20 for -21. For
            // example, a type-1 song playing with -20 gives 2|0x400|0x80 = 0x482, and nothing
            // playing with -14 gives 0x401.
            int flag = 1;
            if (MusicPlayHelper.isServicePlaying()) {
                MusicContent.Song song = PlayingStateHelper.getCurrentSong();
                PlayingStateHelper.getCurrentPlayUnit();
                if (song == null || song.getMusicType() != 2){
                    flag = 2;
                }
            }
            flag |= 0x400;
            if (getType() == -20) {
                flag |= 0x80;
            }
            if (getType() == -21) {
                flag |= 0x20;
            }
            return flag;
        }
    }

    /**
     * Runs a chosen menu action on the playlist at a row. It returns 1 when the action was done, 2
     * when play or queue finds no usable playlist id, and otherwise leaves the action to the base
     * collector.
     */
    public class PlaylistMenuExecutor extends MenuItemCollector {

        public PlaylistMenuExecutor(Context context, MenuSelection selection) {
            super(context, selection);
        }

        @Override
        public int doExecuteAction(ThreadPool.JobContext jc, int menuId, int position, long selectedItemId, Bundle menuExtra, Bundle menuItemExtra) {
            // Usage is reported for every menu id, including ids that end up handled by the base
            // class.
            reportUsage(menuId);
            QueryResult result = (QueryResult) MyPlayListFragment.this.adapter.getItem(position);
            if (result != null) {
                final MusicContent.Playlist playlist = result.entry.playlist;
                if (menuId == R.id.action_delete_playlist) {
                    // Deletion depends on type. Type 0 is removed through the database helper and
                    // type 7 through savePlaylist with false. Type 5 has its audio files, records
                    // and folder removed, and other types are left alone. Every case returns 1.
                    switch (playlist.getType()){
                        case 0:{
                            MusicDatabaseHelper.deletePlaylist(getContext2(), playlist.mId);
                            break;
                        }
                        case 7: {
                            OperationUtils.savePlaylist(getContext2().getApplicationContext(), playlist, false);
                            break;
                        }
                        case 5: {
                            final Uri localPlaylistUri = MediaStore.Audio.Playlists.getContentUri("external");
                            //delete audio files
                            String projection[] = new String[] {
                                    MediaStore.Audio.Playlists._ID,
                                    MediaStore.Audio.Media.DATA,
                                    MediaStore.Audio.Playlists.Members.DATE_ADDED,
                                    MediaStore.Audio.Playlists.Members.DATE_MODIFIED
                            };
                            // The cue key is used as a media store playlist _id, so this query
                            // matches at most that playlist's row.
                            String idFilter = MediaStore.Audio.Playlists._ID + " = ?";
                            String idFilterValue[] = new String[] {String.valueOf(playlist.getCueKey())};
                            Cursor playlistCursor = MusicTools.query(getContext2(), localPlaylistUri, projection, idFilter, idFilterValue, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER, 0);
                            try {
                                if (playlistCursor != null && playlistCursor.moveToFirst()) {
                                    do {
                                        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getCueKey());
                                        // The shared QueryManager.songProjection is copied so that
                                        // swapping a column does not change it for other queries.
                                        String queryProjection[] = Arrays.copyOf(QueryManager.songProjection, QueryManager.songProjection.length);
                                        // members expose the song id as audio_id instead of _id
                                        {
                                            // songProjection must contain _id. Otherwise i ends
                                            // equal to the array length and the assignment below
                                            // throws.
                                            int i = 0;
                                            for (String field : queryProjection) {
                                                if(MediaStore.Audio.Playlists.Members._ID.equals(field)){
                                                    break;
                                                }
                                                i++;
                                            }
                                            queryProjection[i] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
                                        }
                                        Cursor c = MusicTools.query(
                                                getContext2(),
                                                uri,
                                                queryProjection,
                                                null,
                                                null,
                                                MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER,
                                                0);
                                        try {
                                            if (c != null && c.moveToFirst()) {
                                                // The array is sized from the member count and
                                                // filled by cursor position. For example, three
                                                // members fill songIds[0] to songIds[2] in sort
                                                // order.
                                                long[] songIds = new long[c.getCount()];
                                                do {
                                                    int pos = c.getPosition();
                                                    songIds[pos] = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                                                } while (c.moveToNext());
                                                // The filter is replaced by a where clause over the
                                                // members' song ids, so the delete below removes
                                                // exactly those audio rows.
                                                idFilter = MusicTools.makeWhereIdsIn(MediaStore.Audio.Media._ID, songIds);
                                            }
                                        } finally {
                                            if(c != null){
                                                c.close();
                                            }
                                        }
                                        // Removes the member songs from the media store's external
                                        // audio table using the filter built above.
                                        getContext2().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idFilter, null);
                                        //delete relative record
                                        MusicContent.deleteOne(getContext2(), MusicContent.Playlist.CONTENT_URI, playlist.mId);
                                        // Both the app's playlist record and the media store
                                        // playlist row are removed, by their respective ids.
                                        MusicContent.deleteOne(getContext2(), localPlaylistUri, playlist.getCueKey());
                                        //delete directory
                                        String next = playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                        File file = new File(next);
                                        File directory = file.getParentFile();
                                        deleteRecursively(directory);
                                    } while (playlistCursor.moveToNext());
                                }
                            } finally {
                                if(playlistCursor != null){
                                    playlistCursor.close();
                                }
                            }
                            break;
                        }
                        default:{
                            break;
                        }
                    }
                    return 1;
                }
                else if (menuId == R.id.action_play_selected) {
                    // Playing needs a playlist with an id other than -1. Otherwise 2 is returned.
                    if (playlist != null && playlist.mId != -1L) {
                        MusicPlayHelper.playPlaylist(playlist);
                        return 1;
                    } else {
                        return 2;
                    }
                }
                else if (menuId == R.id.action_add_to_current_playinglist) {

                    // Same id check as play. The playlist is queued after the current item rather
                    // than replacing playback.
                    if (playlist != null && playlist.mId != -1L) {
                        MusicPlayHelper.addPlaylistToNext(playlist);
                        return 1;
                    } else {
                        return 2;
                    }
                }
                else if (menuId == R.id.action_edit_playlist) {
                    Bundle bundle = new Bundle();
                    // selectedItemId comes from the adapter's getItemId, which is the playlist's
                    // mId for playlist rows.
                    bundle.putLong("list_id", selectedItemId);
                    bundle.putInt("list_type", -15);
                    bundle.putBoolean("LocalPlaylistEditFragment.BUNDLE_KEY_PUBLISH", playlist.isPublished());
                    FragmentContainerActivity.launchFragment(MyPlayListFragment.this.getActivity(), LocalPlaylistEditFragment.class, bundle);
                    return 1;
                }
            }
            // Unknown menu ids, and rows with no QueryResult, go to the base collector.
            return super.doExecuteAction(jc, menuId, position, selectedItemId, menuExtra, menuItemExtra);
        }

        /**
         * Deletes depth first: files first, then nested folders, then the folder itself. It
         * returns false when listFiles gives null, as for a non-directory. Failures inside
         * subfolders are not reported, so the result reflects only the top folder's deletion.
         */
        private boolean deleteRecursively(File directory) {
            File[] fileList = directory.listFiles();
            if (fileList == null) {
                return false;
            }
            for (File file : fileList) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
            return directory.delete();
        }
    }

    /**
     * Holds QueryResult rows in mData. The count field picks the view: 100 is the header layout, 7
     * is a playlist item, and any other value is a plain list item.
     */
    private class PlaylistAdapter extends ListRecyclerAdapter {
        @Override
        protected void bindView(View view, int position, Object obj) {
            bindItem(view, position, (QueryResult) obj);
        }

        @Override
        protected void onDataChanged(Object data) {
            onDataReady((List<QueryResult>) data);
        }

        public PlaylistAdapter(Context context) {
            super(context);
            setupChoiceListeners(context);
        }

        private void setupChoiceListeners(Context context) {
            // mData starts as an empty list so replaceItems can append before the first load has
            // arrived.
            mData = new ArrayList<QueryResult>();
            // One menu choice per playlist kind: -20 for the default, -14 for cue (type 5) and -21
            // for type 7. Each has its own executor and flags provider.
            mChoiceListeners.put(-20, new InflatedMenuChoice(new PlaylistMenuExecutor(context, new ChoiceFlagsProvider(-20))));
            mChoiceListeners.put(-14, new InflatedMenuChoice(new PlaylistMenuExecutor(context, new ChoiceFlagsProvider(-14))));
            mChoiceListeners.put(-21, new InflatedMenuChoice(new PlaylistMenuExecutor(context, new ChoiceFlagsProvider(-21))));
        }

        @Override
        protected View newView(ViewGroup parent, int type) {
            switch (type) {
                case 100:
                    return LayoutInflater.from(mContext).inflate(R.layout.playlist_header, parent, false);
                case 7:
                    return new PlaylistItem(parent.getContext());
                default:
                    return new MusicListItem(parent.getContext());
            }
        }

        @Override
        public int getItemViewType(int i) {
            // Reads count directly, so mData must hold QueryResult objects.
            return ((List<QueryResult>) mData).get(i).count;
        }

        boolean isHeaderItem(QueryResult result) {
            // Counts 0, 4, 5 and 6 mark header rows, whose views only get their first child hidden
            // in bindItem.
            return result.count == 0
                    || result.count == 4
                    || result.count == 5
                    || result.count == 6;
        }

        protected void bindItem(View view, final int position, QueryResult data) {
            if (isHeaderItem(data)) {
                ViewGroup group = (ViewGroup) view;
                // Header views must be ViewGroups with at least one child, or this cast and lookup
                // fail.
                group.getChildAt(0).setVisibility(View.GONE);
                return;
            }
            if (view instanceof PlaylistItem) {
                PlaylistItem item = (PlaylistItem) view;
                QueryResult.QueryEntry playlistData = data.entry;
                MusicContent.Playlist p = playlistData.playlist;
                // The loader sets flag on the first row of each section. index is a string
                // resource id used as the header text.
                if (playlistData.flag) {
                    item.setHeaderVisible(View.VISIBLE);
                    item.setHeaderText(MyPlayListFragment.this.getResources().getString(playlistData.index));
                } else {
                    item.setHeaderVisible(View.GONE);
                }
                item.setFirstText(p.getName());
                // Shows a pluralised song count, with the count used both to choose the plural
                // form and as the format argument.
                item.setSecondText(mContext.getResources().getQuantityString(R.plurals.song_item_count, p.getCount(), p.getCount()));
                item.setImgUri(playlistData.uris);
                MenuChoiceBase choice;
                // -20 is the default menu. Type 7 switches to -21 and type 5 switches to -14, so
                // the flags provider sees the matching type.
                choice = (MenuChoiceBase) mChoiceListeners.get(-20);
                if (data.entry.playlist.getType() == 7) {
                    choice = (MenuChoiceBase) mChoiceListeners.get(-21);
                } else if (data.entry.playlist.getType() == 5) {
                    choice = (MenuChoiceBase) mChoiceListeners.get(-14);
                }
                // Position and item id are bundled with the choice so the executor can fetch the
                // row and playlist id later.
                item.setCurrentData(new MenuForListData(choice, position, PlaylistAdapter.this.getItemId(position),
                        null, null));
            }
        }

        @Override
        public long getItemId(int i) {
            // Playlist rows use the playlist's mId as a stable id. Rows without a playlist fall
            // back to the base id.
            QueryResult itemObj = (QueryResult)this.getItem(i);
            if(itemObj != null && itemObj.entry != null && itemObj.entry.playlist != null){
                return itemObj.entry.playlist.mId;
            }
            return super.getItemId(i);
        }

        /**
         * Empty hook called through onDataChanged for every new data set.
         */
        protected void onDataReady(List<QueryResult> result) {
        }

        public int getItemType(int index) {
            return ((List<QueryResult>) mData).get(index).count;
        }

        /**
         * Only playlist rows (view type 7) can be selected.
         */
        public boolean isSelectable(int position) {
            return getItemViewType(position) == 7;
        }


        /**
         * Removes every count-7 row, walking backwards so removals do not shift unvisited indices,
         * and appends the new items at the end. For example, [100, 7, 7] with two new playlists
         * becomes [100, new1, new2]. The adapter is notified even when mData is null.
         */
        public void replaceItems(List<QueryResult> items) {
            if (mData != null) {
                for (int i = ((List<QueryResult>) mData).size() - 1; i >= 0; i--) {
                    if (((List<QueryResult>) mData).get(i).count == 7) {
                        ((List<QueryResult>) mData).remove(i);
                    }
                }
                ((List<QueryResult>) mData).addAll(items);
            }
            MyPlayListFragment.PlaylistAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Static, so it keeps no reference to the fragment across background loads.
     */
    private static class PlaylistLoader extends ThrottlingCursorLoader {

        /**
         * List built by the latest loadInBackground and read from the main thread through
         * notifyContentChanged after delivery.
         */
        private List<QueryResult> playlists;

        public PlaylistLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
            // Query parameters are set at the start of every load, before the base loader runs the
            // query.
            setUri(MusicContent.Playlist.CONTENT_URI);
            setProjection(MusicContent.Playlist.CONTENT_PROJECTION);
            // Keeps type-0 playlists, plus type-5 playlists that have at least one song, excluding
            // rows whose sync_state is 2.
            setSelection("(type=0 OR (type=5 AND count > 0)) AND sync_state<>2");
            // Groups rows by type (0, then 5, then 7), newest first, with ties broken by
            // descending _id. Because each type forms one contiguous block, marking the first row
            // of each type yields one header per section.
            setSortOrder("CASE type WHEN 0 THEN 1 WHEN 5 THEN 2  WHEN 7 THEN 3 END, create_time DESC, _id DESC");
            Cursor data = super.loadInBackground();
            // Each load builds a new list and publishes it when done, so a list already delivered
            // is never changed afterwards.
            List<QueryResult> result = new ArrayList<>();
            // A null or empty cursor publishes an empty list while still returning the cursor.
            if (null != data && data.moveToFirst()) {
                boolean hadCreated = false;
                boolean hadCue = false;
                boolean hadSubscribed = false;
                do {
                    QueryResult qr = new QueryResult();
                    // count 7 is the playlist view type the adapter checks.
                    qr.count = 7;
                    qr.entry = new QueryResult.QueryEntry();
                    MusicContent.Playlist playlist = MusicContent.getContent(data, MusicContent.Playlist.class);
                    // If a row cannot be converted, the rows built so far are published and the
                    // load stops there.
                    if (playlist == null){
                        playlists = result;
                        return data;
                    }
                    {
                        // the first playlist of each type carries the section header
                        if (playlist.getType() == 0 && !hadCreated && !Utils.isInternational()) {
                            qr.entry.flag = true;
                            qr.entry.index = R.string.created_playlist_title;
                            hadCreated = true;
                        }
                        if (5 == playlist.getType() && !hadCue){
                            qr.entry.flag = true;
                            qr.entry.index = R.string.cue_playlist_title;
                            hadCue = true;
                        }
                        if (7 == playlist.getType() && !hadSubscribed){
                            qr.entry.flag = true;
                            qr.entry.index = R.string.like_playlist;
                            hadSubscribed = true;
                        }
                        Uri imageUris[] = null;
                        if (Utils.isEmpty(playlist.getMiddleImageUrl())){
                            List<MusicContent.Song> songList = queryTracks(playlist);
                            imageUris = UriListHelper.toUriArray(songList);
                        }else{
                            String url = playlist.getMiddleImageUrl();
                            if(url.startsWith("http://") || url.startsWith("https://")){
                                imageUris = new Uri[]{Uri.parse(url)};
                            }else{
                                imageUris = new Uri[]{Uri.parse("file://" + url)};
                            }
                        }
                        qr.entry.uris = imageUris;
                    }
                    qr.entry.playlist = playlist;
                    result.add(qr);
                } while (data.moveToNext());
            }
            playlists = result;
            return data;
        }

        /**
         * Only returns the cached list from the last load. It triggers nothing.
         */
        public List<QueryResult> notifyContentChanged() {
            return playlists;
        }

        /**
         * Fetches tracks for covers: type 0 from the app database, and type 5 from the media store
         * playlist members. Any other type, or a null playlist, yields null.
         */
        private List<MusicContent.Song> queryTracks(MusicContent.Playlist playlist) {
            if (playlist == null){
                return null;
            }
            switch (playlist.getType()) {
                case 0: {
                    return MusicDatabaseHelper.getPlaylistSongs(getContext(), playlist.mId);
                }
                case 5: {
                    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getCueKey());
                    String[] sourceProjection = Arrays.copyOf(MusicContent.MediaStoreSong.MEDIA_STORE_SONG_PROJECTION, MusicContent.MediaStoreSong.MEDIA_STORE_SONG_PROJECTION.length);
                    // The first projection column is replaced with audio_id, the members table's
                    // song id column, on a copy so the shared projection is untouched.
                    sourceProjection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
                    List<MusicContent.MediaStoreSong> mediaStoreSongList = MusicContent.queryToList(getContext(), MusicContent.MediaStoreSong.class, uri, sourceProjection, null, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
                    // No members yields null, which goes to UriListHelper.toUriArray just as it
                    // does for other types.
                    if (mediaStoreSongList == null || mediaStoreSongList.size() == 0) {
                        return null;
                    }
                    List<MusicContent.Song> songList = new ArrayList<>();
                    for (MusicContent.MediaStoreSong s : mediaStoreSongList) {
                        // Each media store row is converted into the app's Song type so cover URIs
                        // can be derived the same way for every type.
                        songList.add(MusicDatabaseHelper.convertAudioToSong(s));
                    }
                    return songList;
                }
            }
            return null;
        }
    }
}
