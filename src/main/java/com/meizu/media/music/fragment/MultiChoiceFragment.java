/*
 * Shows a multi-selection list of songs for a list that the caller describes through fragment
 * arguments, with one row pre-checked and scrolled into view. The integer multiChoiceType picks
 * three things together: the loader LoaderFactory builds, the adapter that shows the rows, and the
 * way onLoadFinished hands loaded data to that adapter. Selection is driven by a RecyclerChoice
 * callback built once in setupMultiChoiceCallback, and closing its action mode also ends
 * multi-choice mode in the fragment. A listType of -4 turns on the options menu only to clear it,
 * and a cover-change broadcast redraws every row.
 */
package com.meizu.media.music.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.activity.base.BaseMusicContentActivity;
import com.meizu.media.music.adapter.MultiCursorAdapter;
import com.meizu.media.music.adapter.PlayRecyclerContentAdapter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment;
import com.meizu.media.music.loader.LoaderFactory;
import com.meizu.media.music.loader.PlaylistSongLoader;
import com.meizu.media.music.util.RecyclerViewPadding;
import com.meizu.media.music.util.menuchoice.choice.AbsMultiChoice;
import com.meizu.media.music.util.menuchoice.choice.RecyclerChoice;
import com.meizu.media.music.util.menuchoice.executor.SelectionMenuExecutor;
import com.meizu.media.music.util.menuchoice.multichoice.BaseChoice;
import com.meizu.media.music.util.menuchoice.multichoice.RecyclerViewChoice;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class MultiChoiceFragment extends BaseRecyclerViewFragment {
    /**
     * Types 2 and 4 are treated the same everywhere; 3 and 11 differ from the default only in the
     * loader; 5 changes the selection id and list type and adds a filter list after loading.
     */
    private int multiChoiceType;
    /**
     * Stays -5 when no list_type argument is given; -4 switches on the options menu handling
     * below.
     */
    private int listType = -5;
    /**
     * Adapter position that is checked and scrolled to after every load; it is 0 when the argument
     * is absent.
     */
    private int multiChoicePosition;
    private Object listId = null;
    protected String multiChoiceName = null;
    private AbsMultiChoice<MzRecyclerView> choiceCallback;
    private RecyclerView.Adapter adapter;
    private String localMusicSort = null;
    private String artistName;
    private String albumArtist;
    private String albumName;
    private int downloadType = 0;

    /**
     * Holds the last loader built by onCreateLoader; for types 2 and 4, onLoadFinished casts this
     * field rather than its own parameter.
     */
    private Loader loader = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Absent arguments leave the field defaults in place; download_type has no explicit
        // default and so reads 0, and absent strings read null.
        if (getArguments() != null) {
            multiChoiceType = getArguments().getInt("multichoice_type", 0);
            listType = getArguments().getInt("list_type", -5);
            listId = getArguments().get("list_id");
            multiChoiceName = getArguments().getString("multichoice_name");
            localMusicSort = getArguments().getString("local_music_sort");
            multiChoicePosition = getArguments().getInt("multichoice_position", 0);

            downloadType = getArguments().getInt("download_type");
            albumArtist = getArguments().getString("album_artist");
            albumName = getArguments().getString("album_name");
            artistName = getArguments().getString("artis");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle data) {
        LoaderFactory factory = new LoaderFactory(multiChoiceType);
        // listId is turned into a string here, so a null listId reaches the loader as the text
        // "null".
        if (multiChoiceType == 3 || multiChoiceType == 11) {
            loader = factory.createMusicLoader(String.valueOf(listId), artistName, albumArtist, albumName, listType);
        } else {
            loader = factory.createLoader(getActivity(), listId, localMusicSort, listType);
        }
        return loader;
    }

    @Override
    public void setupAdapter() {
        if (adapter == null) {
            // Built only once; types 4 and 2 get a playlist adapter tied to listId, which
            // onLoadFinished fills with songs, paths and the selection callback, and every other
            // type gets a cursor adapter.
            if (multiChoiceType == 4 || multiChoiceType == 2) {
                adapter = new PlayRecyclerContentAdapter(getActivity(), String.valueOf(listId), true);
            } else {
                adapter = new MultiCursorAdapter(getActivity(), listType, multiChoiceType);
            }
            setAdapter(adapter);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setupMultiChoiceCallback() {
        if (choiceCallback == null) {
            BaseChoice choice = null;
            String id = String.valueOf(listId);
            int listType = 0;
            // Cases 1, 2, 4 and the default all keep this.listType and listId; only type 5
            // differs, using list type 0 and the playlist id that MusicDatabaseHelper returns for
            // 2.
            switch (multiChoiceType) {
                case 1:
                    listType = this.listType;
                    id = String.valueOf(listId);
                    break;
                case 2:
                case 4:
                    listType = this.listType;
                    id = String.valueOf(listId);
                    break;
                case 5:
                    id = String.valueOf(MusicDatabaseHelper.getOrCreatePlaylistId(getActivity(), 2));
                    break;
                default:
                    listType = this.listType;
                    id = String.valueOf(listId);
                    break;
            }
            // The choice wraps the fragment's RecyclerView with the list type and id chosen above,
            // and the menu executor and the callback share this one instance.
            choice = new RecyclerViewChoice(listType, mRecyclerView);
            choice.setPathPrefix(id);
            choice.setKeyword(multiChoiceName);
            SelectionMenuExecutor menuExecutor = new SelectionMenuExecutor<>(getActivity(), choice);
            // Ending action mode also calls finishMultiChoice on the fragment.
            choiceCallback = new RecyclerChoice(getActivity(), menuExecutor, false, true, null, choice) {
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    super.onDestroyActionMode(mode);
                    MultiChoiceFragment.this.finishMultiChoice();
                }
            };
        }
    }

    @Override
    protected String getEmptyText() {
        return getResources().getString(R.string.no_music);
    }

    @Override
    protected void setupListPadding() {
        RecyclerViewPadding.applyBottomPadding(getRecyclerView(), true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setHasOptionsMenu is called only for -4 in onActivityCreated, and here the menu is
        // emptied, so that list shows no option items.
        if (listType == -4) {
            menu.clear();
        }
    }

    @Override
    protected boolean isMultiChoiceEnabled() {
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // reset is called on every load before anything else, so setupMultiChoiceCallback must
        // already have built choiceCallback.
        choiceCallback.reset();
        if (data instanceof Cursor) {
            Cursor cursor = (Cursor) data;
            // A closed cursor returns here, so the pre-checked row and scroll below are skipped;
            // data that is not a Cursor skips every adapter update but still reaches them.
            if (cursor.isClosed()) {
                return;
            }
            if (multiChoiceType != 4 &&  multiChoiceType != 2) {
                if (adapter instanceof MultiCursorAdapter) {
                    ((MultiCursorAdapter) adapter).swapCursor(cursor);
                }
            }
            if (multiChoiceType == 4 || multiChoiceType == 2) {
                if (adapter instanceof PlayRecyclerContentAdapter) {
                    // Songs and paths come from the stored loader cast to PlaylistSongLoader, so
                    // for these types the factory must have built that class; the adapter receives
                    // both the cursor and the song list.
                    List<MusicContent.SongMapUnion> contentList = ((PlaylistSongLoader)this.loader).getSongs();
                    ((PlayRecyclerContentAdapter) adapter).setHighlightPaths(((PlaylistSongLoader)this.loader).getPaths());
                    ((PlayRecyclerContentAdapter) adapter).setChoiceListener(choiceCallback);
                    ((PlayRecyclerContentAdapter) adapter).setCursor(cursor);
                    ((PlayRecyclerContentAdapter) adapter).swapData(contentList);
                }
            }
            if (multiChoiceType == 5) {
                // For type 5 the loader passed in must be RecentPlayFragment's loader; its song paths
                // become the adapter's filter list.
                RecentPlayFragment.PlaylistSongLoader recentLoader = (RecentPlayFragment.PlaylistSongLoader) loader;
                if (adapter instanceof MultiCursorAdapter) {
                    ((MultiCursorAdapter) adapter).setFilterList(recentLoader.getSongPaths());
                }
            }
        }
        // The row is set only if it is not already checked, so repeated loads leave it checked
        // rather than setting it again.
        if (!mRecyclerView.isItemChecked(multiChoicePosition)) {
            mRecyclerView.setItemChecked(multiChoicePosition, true);
        }
        mRecyclerView.scrollToPosition(multiChoicePosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listType == -4) {
            setHasOptionsMenu(true);
        }
        FragmentActivity activity = getActivity();
        // Hides the panel when the host is a BaseMusicContentActivity; any other host is left
        // unchanged.
        if (activity instanceof BaseMusicContentActivity) {
            ((BaseMusicContentActivity) activity).setPanelShown(false, false);
        }
    }

    @Override
    protected String[] getBroadcastActions() {
        return new String[] {"mz.music.action.COVER_CHANGE", "mz.music.action.SORT_CHANGE"};
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        // Only the cover action is handled: it redraws every row through notifyDataSetChanged, and
        // the sort action leads to no work here.
        if (Utils.equals(intent.getAction(), "mz.music.action.COVER_CHANGE")){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }
}
