/*
 * Shows every song that can be added to a playlist and lets the user pick several at once.
 * AddMusicLoader builds one cursor in the background from three sources: media-store tracks, songs
 * in the playlist returned for id 1, and VIP downloads. The fragment swaps that cursor into
 * AddMusicAdapter, which binds song rows and derives alphabet sections for the pinned headers and
 * the letter fast scroller, then enters multi-choice mode at once. On confirmation,
 * AddMusicExecutor shows a blocking progress dialog, turns each checked row into a song id, hands
 * the ids and newCreateListId to PlaylistHelper and toasts the returned message. The adapter and
 * executor read cursor columns by position, so they depend on the loader's projection order.
 */
package com.meizu.media.music.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.meizu.common.app.ProgressDialog2;
import com.meizu.media.common.data.PinyinSortCursor;
import com.meizu.media.common.utils.ThreadPool;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.adapter.base.CursorRecyclerAdapter;
import com.meizu.media.music.adapter.holder.ItemViewHolder;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment;
import com.meizu.media.music.loader.base.ThrottlingCursorLoader;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicAlphabetIndexer;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlaylistHelper;
import com.meizu.media.music.util.RecyclerViewPadding;
import com.meizu.media.music.util.SongUtil;
import com.meizu.media.music.util.ToastHelper;
import com.meizu.media.music.util.alphabet.AlphabetSectionHelper;
import com.meizu.media.music.util.fragment.FragmentUtils;
import com.meizu.media.music.util.menuchoice.choice.RecyclerChoice;
import com.meizu.media.music.util.menuchoice.executor.AbsMenuExecutor;
import com.meizu.media.music.util.menuchoice.executor.ChoiceCallback;
import com.meizu.media.music.util.menuchoice.executor.ChoiceParams;
import com.meizu.media.music.util.menuchoice.executor.SelectionMenuExecutor;
import com.meizu.media.music.util.menuchoice.multichoice.BaseChoice;
import com.meizu.media.music.util.menuchoice.multichoice.RecyclerViewChoice;
import com.meizu.media.music.widget.item.base.BaseSongItem;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerFastScrollLetter;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.header.HeaderDecoration;
import flyme.support.v7.widget.header.HeaderDecorationAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddMusicFragment extends BaseRecyclerViewFragment {
    private RecyclerFastScrollLetter fastScroller;
    private AddMusicAdapter mAdapter;
    private RecyclerChoice multiChoice;
    private ProgressDialog2 progressDialog;
    /**
     * Target playlist id for the selected songs; stays -1 unless createLoader receives arguments,
     * and is read later by doExecuteAction when the ids are passed to PlaylistHelper.
     */
    private long newCreateListId = -1;

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        onCursorLoaded(loader, (Cursor) cursor);
    }

    /**
     * Called through onCreateLoader each time the loader manager needs a new loader; it records
     * the target playlist id as a side effect before returning a fresh AddMusicLoader.
     */
    public CursorLoader createLoader(int id, Bundle args) {
        if (args != null) {
            // Bundle.getLong returns 0 when the key is absent, so a non-null bundle without this
            // key replaces the -1 default with 0.
            newCreateListId = args.getLong("new_create_list_id");
        }
        return new AddMusicLoader(getActivity());
    }

    /**
     * Runs on every load result, so the adapter, the colour map and multi-choice mode are
     * refreshed after each content change, not only after the first load.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // Content is shown only for an open cursor with at least one row; a null, closed or empty
        // cursor leaves the empty view from getEmptyText.
        setContentVisibility(cursor != null && !cursor.isClosed() && cursor.getCount() > 0, false);
        // Passes the adapter's map object itself; bindItemView fills it as rows are bound, so the
        // entries present here depend on which rows have already been bound.
        fastScroller.setBackgroundColorSet(mAdapter.getSectionColors());
        // Selection mode starts straight away after each load, so tapping a row checks it rather
        // than opening it.
        getRecyclerView().startMultiChoice();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.add_music_title);
    }

    @Override
    protected String getEmptyText() {
        return getResources().getString(R.string.empty_music_lib);
    }

    @Override
    protected void setupListPadding() {
        RecyclerViewPadding.applyBottomPadding(getRecyclerView(),true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.pinned_header_recyclerview_content,container,false);
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        fastScroller = (RecyclerFastScrollLetter)v.findViewById(R.id.fastscroller);
        // The scroller is attached to the list below but left disabled and hidden; the adapter
        // still supplies its letters and positions through the SectionAdapter methods.
        fastScroller.setFastScrollerEnabled(false);
        fastScroller.setVisibility(View.GONE);
        fastScroller.setRecyclerView(mRecyclerView);
    }

    @Override
    public void setupAdapter() {
        // The adapter survives view recreation, so its cursor, section state and colour map carry
        // over to the new RecyclerView.
        if(mAdapter == null){
            mAdapter = new AddMusicAdapter(getActivity());
        }
        setAdapter(mAdapter);
        // The decoration asks the adapter for getHeaderId per position, and rows with equal ids
        // share one pinned letter header.
        mRecyclerView.addItemDecoration(new HeaderDecoration(mAdapter));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentUtils.setMusicActivityFlag(this, false);
        // Paints the navigation bar white while this screen is shown.
        MusicTools.setNavigationBarColor(getActivity().getWindow(), MusicTools.getColor(com.meizu.media.common.R.color.white), true);
    }

    @Override
    protected void setupMultiChoiceCallback() {
        // The choice helper is built once per fragment instance and reused when the view is
        // recreated.
        if (multiChoice == null) {
            RecyclerViewChoice callback = new RecyclerViewChoice(-22, mRecyclerView);
            AddMusicExecutor executor = new AddMusicExecutor(getActivity(), callback);
            multiChoice = new RecyclerChoice(getActivity(), executor, false, true, null, callback) {
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    super.onDestroyActionMode(mode);
                    // Closing the action mode, for example with its back or done control, also
                    // ends the fragment's multi-choice state so the two do not drift apart.
                    finishMultiChoice();
                }
            };
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // On an exit transition the selection mode is left before the animation runs, so the
        // action bar is not left over the next screen.
        if (!enter && multiChoice != null) {
            multiChoice.exitMultiChoice();
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroyView() {
        // Multi-choice is left and the progress dialog dismissed before the view is torn down, so
        // neither outlives the view it belongs to.
        if (multiChoice != null) {
            multiChoice.exitMultiChoice();
        }

        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Binds song rows from the merged cursor and doubles as the section source for both the pinned
     * headers and the fast scroller, with every lookup going through one indexer that is rebuilt
     * whenever the cursor changes.
     */
    private class AddMusicAdapter extends CursorRecyclerAdapter implements SectionIndexer, RecyclerFastScrollLetter.SectionAdapter, HeaderDecorationAdapter<RecyclerView.ViewHolder>{
        /**
         * Maps each section label to its colour, filled lazily in bindItemView as rows are bound.
         */
        private Map<String,String> sectionColorMap;
        /**
         * First adapter position of every section, precomputed so getPositionForFraction is a
         * plain array lookup.
         */
        private int[] sectionPositions;
        private String unknownAlbum;
        private String unknownArtist;
        /**
         * Index of the status column, -1 until a valid cursor has been seen; bindItemView then
         * falls back to status 1.
         */
        private int statusColumnIndex;
        /**
         * Last section shown by the fast scroller, kept so a drag over an empty section can keep
         * the previous letter.
         */
        private int fastScrollSection;
        private int sectionCount;
        private String[] sectionColors;
        private SectionIndexer sectionIndexer;

        @Override
        protected void onDataChanged(Cursor cursor) {
            // Every cursor swap goes through here, so the indexer, the section positions and the
            // status index always match the current data.
            updateColumnIndices((Cursor) cursor);
        }

        public AddMusicAdapter(Context context) {
            super(context);
            sectionCount = 0;
            fastScrollSection = 0;
            statusColumnIndex = -1;
            // Seven colours cycled by section index in bindItemView, so section 9 gets the colour
            // at index 2.
            sectionColors = new String[] { "#fdbd3b", "#f95c30", "#ee2931", "#6053ea", "#258fea", "#21c0ce", "#42bf6e" };
            sectionColorMap = new ArrayMap<String, String>();
            unknownArtist = "";
            unknownAlbum = "";
            Resources res = context.getResources();
            unknownArtist = res.getString(R.string.unknown_artist);
            unknownAlbum = res.getString(R.string.unknown_album);
        }

        @Override
        protected void updateColumnIndices(Cursor cursor) {
            super.updateColumnIndices(cursor);
            if(isCursorValid(cursor)){
                // The indexer is built over the new cursor using the fast_scroll_alphabet string
                // as its section labels.
                sectionIndexer = new MusicAlphabetIndexer(cursor, 16, this.mContext.getResources().getString(R.string.fast_scroll_alphabet));
                sectionCount = sectionIndexer.getSections().length;
                sectionPositions = new int[sectionCount];
                // For example, with 27 sections this stores 27 start positions; a section with no
                // rows gets whatever position the indexer reports for it.
                for(int i = 0; i < sectionCount; ++i){
                    sectionPositions[i] = sectionIndexer.getPositionForSection(i);
                }
                statusColumnIndex = cursor.getColumnIndex("status");
            } else
                sectionIndexer = null;
        }

        @Override
        public View newView(ViewGroup parent, int position) {
            BaseSongItem songitem = new BaseSongItem(parent.getContext());
            songitem.setMenuVisible(false);
            return songitem;
        }

        @Override
        public void bindItemView(View view, int i, Cursor cursor) {
            // Columns are read by position in AddMusicLoader's projection: 9 artist, 7 album, 2
            // title, 6 address_url, 14 state, 17 rate_type.
            int position = cursor.getPosition();
            String artist = cursor.getString(9);
            String album = cursor.getString(7);
            String title = cursor.getString(2);
            String data = cursor.getString(6);
            cursor.getString(3);
            int state = cursor.getInt(14);
            // Defaults to enabled when the cursor has no status column.
            int status = 1;
            if(statusColumnIndex != -1){
                status = cursor.getInt(statusColumnIndex);
            }
            BaseSongItem songitem = (BaseSongItem) view;
            songitem.setTitle(title);
            songitem.setComment(MusicStringUtil.formatArtistAlbum(artist, album, unknownArtist, unknownAlbum));
            Uri uris = MusicDrawableProvider.externalUri(data);
            // The icon request is keyed by the row position and loads artwork for the song's file
            // path.
            songitem.setIconData(Integer.valueOf(position), new Uri[]{uris});
            if(sectionIndexer != null){
                // Colours are assigned by section index modulo 7 and stored under the section
                // label, for example section 3 under its own letter with the fourth colour.
                int index = sectionIndexer.getSectionForPosition(position);
                Object obj = sectionIndexer.getSections()[index];
                if(obj != null){
                    sectionColorMap.put(obj.toString(), sectionColors[index % 7]);
                }
                songitem.setQualityOrFeemode(cursor.getInt(17), cursor.getInt(cursor.getColumnIndex("fee_mode")));
            }
            // Every row shows its selection state only while an action mode is active.
            songitem.select(multiChoice != null && multiChoice.getActionMode() != null);
            // A row can be selected when its status is 1 or its state is 2; media-store rows
            // always carry state 2, so they are always enabled.
            songitem.setEnabled(status == 1 | (state == 2));
        }

        /**
         * Column 1 is request_id, the id in the row's source table, not the merged cursor's
         * generated _id; -1 means the position could not be reached.
         */
        public long getSongId(int position) {
            Cursor cursor = this.moveToCursorPosition(position);
            if(cursor != null){
                return cursor.getLong(1);
            } else {
                return -1;
            }
        }

        /**
         * Column 11 is the type; media-store rows carry 1, and 1 is also the fallback when the
         * position cannot be reached.
         */
        public int getItemType(int position) {
            Cursor cursor = this.moveToCursorPosition(position);
            if(cursor != null){
                return cursor.getInt(11);
            } else {
                return 1;
            }
        }

        @Override
        public Object[] getSections() {
            // The three SectionIndexer methods delegate to the indexer and return null or 0 while
            // no valid cursor has been loaded.
            return sectionIndexer == null ? null : sectionIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return sectionIndexer == null ? 0 : sectionIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionIndexer == null ? 0 : sectionIndexer.getSectionForPosition(position);
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the first character of the row's section label, so all rows in one
            // section share an id; a null label yields -1.
            int index = sectionIndexer.getSectionForPosition(position);
            Object obj = sectionIndexer.getSections()[index];
            return obj == null ? -1 : String.valueOf(obj).charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.mz_pinned_group_header, parent, false);
            return new ItemViewHolder(view1);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Turns the header id back into its character, so the pinned header shows the
            // section's first letter.
            String s = String.valueOf((char)getHeaderId(position));
            TextView tileHeader = (TextView)holder.itemView.findViewById(com.meizu.media.common.R.id.mc_header_text1);
            tileHeader.setText(s);
        }

        @Override
        public String getSectionLetter(float f) {
            // Maps the drag fraction to a section, then goes to that section's first position and
            // back to the section actually found there.
            if(sectionIndexer != null){
                int position = fractionToSectionIndex(f);
                int index = sectionIndexer.getPositionForSection(position);
                int section = sectionIndexer.getSectionForPosition(index);
                // The remembered section changes only when the fraction maps to the first section
                // or the position resolves to a section other than 0; otherwise the previous
                // letter is kept.
                if(position <= 0 || section != 0){
                    fastScrollSection = section;
                }
            }
            // The letter comes straight from the alphabet string at the remembered index, so it
            // stays in step with the indexer's section order.
            return String.valueOf(this.mContext.getResources().getString(R.string.fast_scroll_alphabet).charAt(fastScrollSection));
        }

        @Override
        public int getPositionForFraction(float f) {
            // With 27 sections and a fraction of 0.5 this returns the precomputed start of section
            // 14.
            return sectionPositions != null ? sectionPositions[fractionToSectionIndex(f)] : 0;
        }

        public Map<String, String> getSectionColors() {
            return sectionColorMap;
        }

        private int fractionToSectionIndex(float fraction) {
            // Scales the fraction by the section count, clamps it to the last index and rounds;
            // with 27 sections, 0.5 gives 13.5 and rounds to 14, and 1.0 gives 27, clamped to 26.
            return Math.round(clamp(0, sectionCount - 1, fraction * this.sectionCount));
        }

        private float clamp(float min, float max, float f) {
            return Math.min(Math.max(min, f), max);
        }
    }

    /**
     * Runs the add-songs menu action for the checked rows: onPreExecute shows the dialog,
     * doExecuteAction collects ids and builds the message, and onExecuted reports the result and
     * closes the selection.
     */
    private class AddMusicExecutor extends SelectionMenuExecutor<MzRecyclerView> {

        private BaseChoice<MzRecyclerView> choiceCallback;

        public AddMusicExecutor(Context context, BaseChoice<MzRecyclerView> callback) {
            super(context, callback, R.menu.add_songs_menu);
            choiceCallback = callback;
        }

        @Override
        public void onPreExecute() {
           // No dialog is created while the activity is finishing; the dialog cannot be cancelled,
           // so the user waits until onExecuted cancels it.
           if(!getActivity().isFinishing()){
               progressDialog = new ProgressDialog2(getContext2());
               progressDialog.setMessageText(null);
               progressDialog.setCanceledOnTouchOutside(false);
               progressDialog.setCancelable(false);
               progressDialog.show();
           }
        }

        @Override
        public void onExecuted(@NonNull AbsMenuExecutor executor, int resultCode, int result, long id, Bundle arguments) {
            // The dialog is cancelled but the field keeps its reference; onDestroyView dismisses
            // and clears it later.
            if(progressDialog != null){
                progressDialog.cancel();
            }
            // The message here is the text doExecuteAction stored under the same key.
            if (arguments != null) {
                String message = arguments.getString("message");
                if (message != null) {
                    ToastHelper.showToastText(message);
                }
            }

            // A result code of 1, which doExecuteAction returns, clears every check before
            // multi-choice ends.
            if (resultCode == 1 && choiceCallback != null) {
                this.choiceCallback.uncheckAll();
            }

            // Multi-choice ends whatever the result code, so the screen leaves selection mode
            // after every run.
            finishMultiChoice();
        }

        @Override
        public ChoiceParams createParams(int menuId, @NonNull ChoiceCallback callback) {
            // The executor registers itself as the callback, so its onExecuted receives the
            // result; the action cannot be cancelled, matching the non-cancellable dialog.
            ChoiceParams params = new ChoiceParams();
            params.setCallback(this);
            params.setCancelable(false);
            return params;
        }

        /**
         * Receives a ThreadPool job context and returns 1 after storing the playlist message in
         * actionResult.
         */
        @Override
        public int doExecuteAction(ThreadPool.JobContext jc, int menuId, int count, long result, Bundle param1, Bundle actionResult) {
            // Ids are gathered in check order, so an unchecked entry or a row that cannot be
            // resolved adds nothing.
            List<Long> list = new ArrayList<>();
            SparseBooleanArray positions = getTarget().getCheckedItemPositions();
            final int size = positions.size();
            for (int i = 0; i < size; i++) {
                // The sparse array can hold false entries for rows that were checked and then
                // unchecked, so only true values count.
                if (positions.valueAt(i)) {
                    long id = mAdapter.getSongId(positions.keyAt(i));
                    // Type 1 rows are resolved through the media store first; any other type is
                    // looked up as an existing song.
                    if (mAdapter.getItemType(positions.keyAt(i)) == 1) {
                        MusicContent.MediaStoreSong mediaStoreSong = MusicDatabaseHelper.getAudioById(getContext2(), id);
                        if (mediaStoreSong != null) {
                            // A media-store track is inserted into the music database, and the new
                            // song's id is used.
                            MusicContent.Song song = MusicDatabaseHelper.insertAudio(getContext2(), mediaStoreSong);
                            if (song != null) {
                                list.add(song.mId);
                            }
                        } else {
                            // When the id is not a media-store track, the same id is tried as a
                            // VIP download reference.
                            MusicContent.VipDownload songRef = MusicDatabaseHelper.getSongRefById(getContext2(), id);
                            if (songRef != null) {
                                list.add(songRef.mId);
                            }
                        }
                    } else {
                        MusicContent.Song song = MusicDatabaseHelper.getSongById(getContext2(), id);
                        if (song != null) {
                            list.add(song.mId);
                        }
                    }
                }
            }
            // Copies the boxed list into the primitive array the playlist helper takes; an empty
            // selection gives an empty array.
            long[] songs = new long[list.size()];
            int list_size = list.size();
            for (int j = 0; j < list_size; j++) {
                songs[j] = list.get(j);
            }
            // The target list id is whatever createLoader recorded, -1 when the fragment had no
            // arguments.
            actionResult.putString("message", PlaylistHelper.addSongsToPlaylistMessage(getContext2(), songs, newCreateListId));
            return 1;
        }
    }

    /**
     * Builds the merged song cursor on a background thread, giving every row a generated _id and
     * an alphabet label so the adapter can index it.
     */
    private static class AddMusicLoader extends ThrottlingCursorLoader {
        /**
         * Column order is part of the contract: the adapter and executor read columns 1, 2, 6, 7,
         * 9, 11, 14 and 17 by position.
         */
        public final String[] projection = new String[] { "_id", "request_id", "title", "small_image_url", "middle_image_url", "big_image_url", "address_url", "album", "album_id", "artist", "artist_id", "type", "mime_type", "duration", "state", "download_time", "title_key", "rate_type", "alphabet", "status", "fee_mode" };
        /**
         * Source of the generated _id values; it only grows and is not reset between loads, so ids
         * keep rising over the loader's lifetime.
         */
        private long idCounter;
        private AlphabetSectionHelper pinyinHelper;

        public AddMusicLoader(Context context) {
            super(context);
            this.idCounter = 0;
            Resources res = context.getResources();
            pinyinHelper = new AlphabetSectionHelper(res.getString(R.string.fast_scroll_alphabet));
        }

        @Override
        public Cursor loadInBackground() {
            // The merged rows are passed to PinyinSortCursor together with the alphabet column as
            // its key.
            return new PinyinSortCursor(notifyContentChanged(), "alphabet");
        }

        // Builds one cursor from local media songs, favourites and VIP downloads.
        private Cursor notifyContentChanged() {
            // All three sources write into this one cursor, so their column values must follow the
            // same projection.
            MatrixCursor matrixCursor = new MatrixCursor(this.projection);
            Cursor localCursor = null;
            try {
                // Media-store tracks are limited by the default song selection and folder patterns
                // and ordered by title_key.
                localCursor = CursorLeakGuard.wrap(getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, QueryManager.songProjection, QueryManager.getDefaultSongSelection(), QueryManager.getInstance().getFolderPatterns(), "title_key"));
                if (localCursor != null && localCursor.moveToFirst()) {
                    int localMusicIdIndex = localCursor.getColumnIndex("_id");
                    int titleIndex = localCursor.getColumnIndex("title");
                    int data1Index = localCursor.getColumnIndex("_data");
                    int data2Index = localCursor.getColumnIndex("album");
                    int albumIdIndex = localCursor.getColumnIndex("album_id");
                    int artistIndex = localCursor.getColumnIndex("artist");
                    int titleKeyIndex = localCursor.getColumnIndex("title_key");
                    int durationIndex = localCursor.getColumnIndex("duration");
                    int sizeIndex = localCursor.getColumnIndex("_size");
                    do {
                        // Each row starts with every value null; columns not matched below stay
                        // null, such as small_image_url, status and fee_mode for media-store rows.
                        Object obj[] = new Object[matrixCursor.getColumnCount()];
                        final int length = obj.length;
                        for (int i = 0; i < length; i++) {
                            if (matrixCursor.getColumnName(i).equals("title"))
                                obj[i] = localCursor.getString(titleIndex);
                            else if (matrixCursor.getColumnName(i).equals("address_url"))
                                obj[i] = localCursor.getString(data1Index);
                            else if (matrixCursor.getColumnName(i).equals("album"))
                                obj[i] = localCursor.getString(data2Index);
                            else if (matrixCursor.getColumnName(i).equals("album_id"))
                                obj[i] = localCursor.getString(albumIdIndex);
                            else if (matrixCursor.getColumnName(i).equals("artist"))
                                obj[i] = localCursor.getString(artistIndex);
                            else if (matrixCursor.getColumnName(i).equals("state"))
                                obj[i] = 2;
                            else if (matrixCursor.getColumnName(i).equals("title_key"))
                                obj[i] = localCursor.getString(titleKeyIndex);
                            else if (matrixCursor.getColumnName(i).equals("request_id"))
                                obj[i] = localCursor.getString(localMusicIdIndex);
                            else if (matrixCursor.getColumnName(i).equals("_id")) {
                                // The generated id increments once per row, so rows from all three
                                // sources never share an _id within one load.
                                obj[i] = Long.valueOf(this.idCounter);
                                this.idCounter++;
                            } else if (matrixCursor.getColumnName(i).equals("rate_type"))
                                obj[i] = MusicTools.getMusicQuality(MusicTools.getFileExtension(localCursor.getString(data1Index)), SongUtil.calculateBitrate(localCursor.getInt(sizeIndex), localCursor.getInt(durationIndex)));
                            else if (matrixCursor.getColumnName(i).equals("alphabet"))
                                obj[i] = this.pinyinHelper.getLabelForKey(localCursor.getString(titleKeyIndex));
                            else if (matrixCursor.getColumnName(i).equals("type"))
                                obj[i] = Integer.valueOf(1);
                        }
                        // rate_type is derived from the file extension and a bitrate computed from
                        // size and duration.
                        matrixCursor.addRow(obj);
                    } while (localCursor.moveToNext());
                }
            } catch (Exception e) {
                // A failed media-store query is logged and the favourites and downloads are still
                // loaded, so the list can be partial rather than empty.
                MLog.logError("AddMusicFragment getLocalCursor exception:" + e.getMessage());
            } finally {
                Utils.closeSilently(localCursor);
            }
            // The playlist id comes from getOrCreatePlaylistId with 1, which can create the
            // playlist on first use.
            long favouriteListId = MusicDatabaseHelper.getOrCreatePlaylistId(getContext(), 1);
            Uri favouriteUri = MusicContent.SongMapUnion.SONG_MAP_UNION_URI;
            String[] favouriteProjection = MusicContent.Song.SONG_PROJECTION;
            // Keeps entries of that playlist whose sync_state is not 2 and whose type is not 1;
            // the id is concatenated into the text as a number.
            String favouriteSelection = "playlist_key" + "=" + favouriteListId + " AND " + "sync_state" + "<>2" + " AND " + "type"
                    + "<>1";
            List<String> favoriteList = new ArrayList<String>();
            localCursor = null;
            try {
                localCursor = CursorLeakGuard.wrap(getContext().getContentResolver().query(favouriteUri, favouriteProjection, favouriteSelection, null, "title_key"));
                if (localCursor != null && localCursor.moveToFirst()) {
                    do {
                        Object obj[] = new Object[matrixCursor.getColumnCount()];
                        final int length = obj.length;
                        for (int i = 0; i < length; i++) {
                            if (matrixCursor.getColumnName(i).equals("title"))
                                obj[i] = localCursor.getString(2);
                            else if (matrixCursor.getColumnName(i).equals("address_url")) {
                                String addressUrl = localCursor.getString(6);
                                // Each favourite path is recorded so addVipDownloadData can skip
                                // downloads already listed.
                                favoriteList.add(addressUrl);
                                obj[i] = addressUrl;
                            } else if (matrixCursor.getColumnName(i).equals("album"))
                                obj[i] = localCursor.getString(7);
                            else if (matrixCursor.getColumnName(i).equals("album_id"))
                                obj[i] = localCursor.getString(8);
                            else if (matrixCursor.getColumnName(i).equals("artist"))
                                obj[i] = localCursor.getString(9);
                            else if (matrixCursor.getColumnName(i).equals("state"))
                                obj[i] = localCursor.getString(14);
                            else if (matrixCursor.getColumnName(i).equals("title_key"))
                                obj[i] = localCursor.getString(16);
                            else if (matrixCursor.getColumnName(i).equals("request_id"))
                                obj[i] = localCursor.getString(0);
                            else if (matrixCursor.getColumnName(i).equals("_id")) {
                                obj[i] = Long.valueOf(this.idCounter);
                                this.idCounter++;
                            } else if (matrixCursor.getColumnName(i).equals("alphabet"))
                                obj[i] = this.pinyinHelper.getLabelForKey(localCursor.getString(16));
                            else if (matrixCursor.getColumnName(i).equals("type"))
                                obj[i] = localCursor.getString(11);
                            else if (matrixCursor.getColumnName(i).equals("status"))
                                obj[i] = localCursor.getInt(22);
                            else if (matrixCursor.getColumnName(i).equals("small_image_url"))
                                obj[i] = localCursor.getString(3);
                            else if (matrixCursor.getColumnName(i).equals("fee_mode"))
                                obj[i] = localCursor.getString(24);
                        }
                        matrixCursor.addRow(obj);
                    } while (localCursor.moveToNext());
                }
            } catch (Exception e) {
                MLog.logError("AddMusicFragment FavouriteCursor exception:" + e.getMessage());
            } finally {
                Utils.closeSilently(localCursor);
            }
            // Runs after the favourites loop so the path list is complete before downloads are
            // filtered against it.
            addVipDownloadData(getContext(), matrixCursor, favoriteList);
            return matrixCursor;
        }

        public void addVipDownloadData(Context context, MatrixCursor matrixCursor, List<String> favoriteList) {
            Cursor cursor = null;
            // Any null argument leaves the cursor unchanged.
            if (context == null || matrixCursor == null || favoriteList == null) {
                return;
            }
            // Selects songs whose _id appears in vipdownload, narrowed by the folder exclusion
            // clause.
            String downloadSelection = "_id IN  (SELECT song_key FROM vipdownload ) " + QueryManager.getInstance().getFolderExclusionClause();
            try {
                cursor = CursorLeakGuard.wrap(context.getContentResolver().query(MusicContent.Song.SONG_URI, MusicContent.Song.SONG_PROJECTION, downloadSelection, null, null));
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Object[] objects = new Object[matrixCursor.getColumnCount()];
                        // Stays empty only when the projection has no address_url column.
                        String path = "";
                        for (int i = 0, length = objects.length; i < length; i++) {
                            if (matrixCursor.getColumnName(i).equals("title"))
                                objects[i] = cursor.getString(2);
                            else if (matrixCursor.getColumnName(i).equals("address_url")) {
                                path = cursor.getString(6);
                                objects[i] = path;
                            } else if (matrixCursor.getColumnName(i).equals("album"))
                                objects[i] = cursor.getString(7);
                            else if (matrixCursor.getColumnName(i).equals("album_id"))
                                objects[i] = cursor.getString(8);
                            else if (matrixCursor.getColumnName(i).equals("artist"))
                                objects[i] = cursor.getString(9);
                            else if (matrixCursor.getColumnName(i).equals("state"))
                                objects[i] = cursor.getString(14);
                            else if (matrixCursor.getColumnName(i).equals("title_key"))
                                objects[i] = cursor.getString(16);
                            else if (matrixCursor.getColumnName(i).equals("request_id"))
                                objects[i] = cursor.getString(0);
                            else if (matrixCursor.getColumnName(i).equals("_id")) {
                                // The counter advances even for rows later skipped as duplicates,
                                // so _id values can have gaps.
                                objects[i] = Long.valueOf(this.idCounter);
                                this.idCounter++;
                            } else if (matrixCursor.getColumnName(i).equals("alphabet"))
                                objects[i] = this.pinyinHelper.getLabelForKey(cursor.getString(16));
                            else if (matrixCursor.getColumnName(i).equals("type"))
                                objects[i] = cursor.getString(11);
                            else if (matrixCursor.getColumnName(i).equals("status"))
                                objects[i] = cursor.getInt(22);
                            else if (matrixCursor.getColumnName(i).equals("small_image_url"))
                                objects[i] = cursor.getString(3);
                            else if (matrixCursor.getColumnName(i).equals("fee_mode"))
                                objects[i] = cursor.getString(24);
                        }
                        // The duplicate check is a linear List.contains per row and compares paths
                        // with favourites only, not with media-store rows.
                        if (!favoriteList.contains(path)) {
                            matrixCursor.addRow(objects);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                MLog.logError("AddMusicFragment addVipDownloadData exception:" + e.getMessage());
            } finally {
                Utils.closeSilently(cursor);
            }
        }
    }
}
