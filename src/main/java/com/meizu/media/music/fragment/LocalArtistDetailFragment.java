/*
 * Shows one artist's local songs grouped by album, with a sticky header per album that shows the
 * album name and its song count. The arguments pick the artist and the list context. The
 * QueryManager loader supplies a song cursor plus per-album summaries, and updateCursor stores the
 * summaries before swapping in the cursor, so the adapter's data-change hook builds an
 * AlbumSectionIndexer from them. That indexer maps row positions to albums, both for the header
 * decoration and for marking each album's first row, whose cover opens the album detail page.
 * Broadcasts reload or redraw the list, and a ChoiceState event opens multi-select.
 */
package com.meizu.media.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.adapter.base.CursorRecyclerAdapter;
import com.meizu.media.music.adapter.holder.ItemViewHolder;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment;
import com.meizu.media.music.fragment.detail.LocalAlbumDetailFragment;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.RecyclerViewPadding;
import com.meizu.media.music.util.menuchoice.ChoiceState;
import com.meizu.media.music.util.menuchoice.choice.InflatedMenuChoice;
import com.meizu.media.music.util.menuchoice.choice.MenuChoiceBase;
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector;
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice;
import com.meizu.media.music.widget.item.IconOneLineSongItem;
import com.meizu.media.music.widget.item.menu.MenuForListData;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.header.HeaderDecoration;
import flyme.support.v7.widget.header.HeaderDecorationAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class LocalArtistDetailFragment extends BaseRecyclerViewFragment{

    /**
     * Artist, list id and list type come from the fragment arguments; listType also keys the
     * adapter's menu choice handler.
     */
    private long artistId;
    private String artistName;
    private String listId;
    private int listType;
    private ArtistDetailAdapter adapter;
    private HeaderDecoration mStickyDecoration;

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        updateCursor(loader,(Cursor) data);
    }

    /**
     * The arguments are read before calling super, so the fields that onCreateLoader uses are set
     * before base setup continues; a missing list_type defaults to -5.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        artistId = bundle.getLong("artist_id");
        artistName= bundle.getString("artis");
        listId = bundle.getString("list_id");
        listType = bundle.getInt("list_type",-5);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The adapter is created only once and reused when the view is rebuilt; the header decoration
     * is built on it and attached to the current RecyclerView.
     */
    @Override
    public void setupAdapter() {
        if(adapter==null)
            adapter = new ArtistDetailAdapter(getActivity());
        setAdapter(adapter);
        mStickyDecoration = new HeaderDecoration(adapter);
        mRecyclerView.addItemDecoration(mStickyDecoration);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Let the header decoration follow data changes
                mStickyDecoration.a();
            }
        });
    }

    @Override
    protected String[] getBroadcastActions() {
        return new String[]{"mz.music.action.COVER_CHANGE","mz.music.action.FILTER_FOLDER_CHANGED"};
    }

    @Override
    protected void onIntentReceived(Intent intent) {

        if (CommonUtils.isEqual(intent.getAction(), "mz.music.action.FILTER_FOLDER_CHANGED")) {
            getLoaderManager().restartLoader(0,
                    null, this);
        }else {
            //更新封面图
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cursor from the adapter once the view is gone.
        adapter.swapCursor(null);
    }

    /**
     * Summaries come only from an AlbumAndArtistDetailLoader through notifyContentChanged. With no
     * summaries or a null cursor an empty array is set, so the adapter never stores a null summary
     * array. The summaries must be set before swapCursor, because the adapter's data-change
     * handling builds the section indexer from whatever summaries are stored at that moment.
     */
    public  void updateCursor(Loader<Cursor> loader, Cursor data){
        if(data!=null){
            List<QueryManager.AlbumAndArtistDetailLoader.AlbumSummary> list = null;
            if (loader instanceof QueryManager.AlbumAndArtistDetailLoader) {
                QueryManager.AlbumAndArtistDetailLoader loader1 =
                        (QueryManager.AlbumAndArtistDetailLoader) loader;
                list = loader1.notifyContentChanged();
            }
            if(list!=null){
                adapter.setSectionItems(list.toArray(new QueryManager.AlbumAndArtistDetailLoader.AlbumSummary[list.size()]));
                adapter.swapCursor(data);
            }else {
                adapter.setSectionItems(new QueryManager.AlbumAndArtistDetailLoader.AlbumSummary[0]);
                adapter.swapCursor(data);
            }
        }else {
            adapter.setSectionItems(new QueryManager.AlbumAndArtistDetailLoader.AlbumSummary[0]);
            adapter.swapCursor(null);
        }

        super.onLoadFinished(loader, data);

    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // For list type 0 the artist id, as text, is passed as the artist name; this also changes
        // the title that getTitle returns afterwards.
        if (listType == 0) {
            artistName = String.valueOf(artistId);
        }
        return QueryManager.getInstance().createAlbumDetailLoader(listType,listId,artistName,
                null,null,true);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    protected String getTitle() {
        return MusicTools.checkArtistName(getActivity(),artistName);
    }

    @Override
    protected void setupListPadding() {
        RecyclerViewPadding.applyBottomPadding(mRecyclerView,true);
    }

    @Override
    protected String getEmptyText() {
        return getResources().getString(R.string.no_music);
    }

    /**
     * Plays the whole cursor as the queue, starting at the clicked row.
     */
    @Override
    public void onItemClick(MzRecyclerView parent, View view, int position, long id) {
        MusicPlayHelper.playCursor(adapter.getCursor(),position);
    }

    /**
     * ChoiceState events are delivered only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        EventBusHelper.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.register(this);
    }

    /**
     * Opens MultiChoiceFragment in a new container with multichoice type 11, the same list context
     * and artist, and the start position taken from the ChoiceState value.
     */
    @Subscribe
    public void onEventMainThread(ChoiceState choiceState){

        Bundle bundle = new Bundle();
        bundle.putInt("multichoice_type",11);
        bundle.putInt("list_type", listType);
        bundle.putString("list_id",listId);
        bundle.putString("artis",artistName);
        bundle.putInt("multichoice_position",choiceState.getValue());
        FragmentContainerActivity.launchFragment(getActivity(),MultiChoiceFragment.class,bundle);
    }

    /**
     * Maps flat row positions to album sections using song counts. Positions line up with albums
     * only if the cursor rows are grouped by album in the same order and with the same counts as
     * the summaries.
     */
    private static class AlbumSectionIndexer implements SectionIndexer{
        private QueryManager.AlbumAndArtistDetailLoader.AlbumSummary[] sections;
        private int[] sectionOffsets;

        public AlbumSectionIndexer(QueryManager.AlbumAndArtistDetailLoader.AlbumSummary[] sections) {
            this.sections = sections;
            computeSectionOffsets();
        }

        /**
         * The offsets are running totals, so each one is the first row of an album: song counts 3,
         * 2, 4 give offsets 0, 3, 5.
         */
        private void computeSectionOffsets() {
            sectionOffsets = new int[sections.length];
            int offset = 0 ;
            for(int i = 0; i < sections.length; i++){
               sectionOffsets[i] = offset;
                offset += sections[i].songCount;
            }
        }

        /**
         * An empty indexer maps any section to row 0; otherwise sectionIndex must lie within the
         * array.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            if (sectionOffsets == null || sectionOffsets.length == 0) {
                return 0;
            }
            return sectionOffsets[sectionIndex];
        }

        /**
         * Returns the section just before the first offset greater than position. With offsets 0,
         * 3, 5, position 4 stops at offset 5 and gives section 1, while position 7 passes every
         * offset and gives the last section, 2. With no sections the result is -1.
         */
        @Override
        public int getSectionForPosition(int position) {
            int limit = sectionOffsets.length;
            for (int i = 0; i < limit; i++) {
                if(sectionOffsets[i]>position){
                    return i-1;
                }
            }
            return sectionOffsets.length-1;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }
    }
    /**
     * Binds song rows and album headers from one cursor; the column indices are cached per cursor
     * and the section indexer is rebuilt on each data change.
     */
    private class ArtistDetailAdapter extends CursorRecyclerAdapter
            implements View.OnClickListener,HeaderDecorationAdapter<RecyclerView.ViewHolder>{

        private int albumColumn;
        private int titleColumn;
        private int artistColumn;
        private int albumIdColumn;
        private int idColumn;
        private int dataColumn;
        private int albumArtistColumn;
        private int feeModeColumn;
        private int localRateTypeColumn;
        private Resources resources;
        private AlbumSectionIndexer sectionIndexer;
        private QueryManager.AlbumAndArtistDetailLoader.AlbumSummary[] sectionItems;

        @Override
        protected void onDataChanged(Cursor data) {
            updateColumnIndices((Cursor) data);
        }

        /**
         * Registers a single-item menu choice handler under listType, which bindItemView later
         * points at the current cursor.
         */
        public ArtistDetailAdapter(Context context) {
            super(context);
            resources = context.getResources();
            mChoiceListeners.put(listType,
                    new InflatedMenuChoice(new MenuItemCollector(context,
                            new SingleItemChoice(listType))));
        }

        public void setSections(QueryManager.AlbumAndArtistDetailLoader.AlbumSummary[] sections) {
            if(sections==null) return;
            this.sectionIndexer = new AlbumSectionIndexer(sections);
        }

        public void setSectionItems(QueryManager.AlbumAndArtistDetailLoader.AlbumSummary[] sectionItems) {
            this.sectionItems = sectionItems;
        }

        /**
         * Packs fee_mode into the upper 32 bits and the song _id into the lower ones. For example,
         * fee_mode 1 with _id 5 gives 4294967296 + 5 = 4294967301, which keeps the ids distinct
         * across fee modes. When no row is found it falls back to the base id.
         */
        @Override
        public long getItemId(int position) {
            Cursor c=moveToCursorPosition(position);
            if(c!=null){
                long cdId=(c.getLong(feeModeColumn)<<32)&(~0xffffffffL);
                return cdId|c.getLong(idColumn);
            }
            return super.getItemId(position);
        }

        /**
         * Sections and column indices are refreshed only for a cursor that passes isCursorValid;
         * otherwise the previous indexer stays in place.
         */
        @Override
        protected  void updateColumnIndices(Cursor cursor) {
            super.updateColumnIndices(cursor);
            if(isCursorValid(cursor)){
                setSections(sectionItems);
                if (cursor != null) {
                    cacheColumnIndices(cursor);
                }
            }
        }

        /**
         * A column missing from the cursor gets index -1 from getColumnIndex.
         */
        private void cacheColumnIndices(Cursor cursor) {

            albumColumn = cursor
                    .getColumnIndex("album");
            titleColumn = cursor
                    .getColumnIndex("title");
            artistColumn = cursor
                    .getColumnIndex("artist");
            albumIdColumn = cursor
                    .getColumnIndex("album_id");
            idColumn = cursor
                    .getColumnIndex("_id");
            dataColumn = cursor
                    .getColumnIndex("_data");
            albumArtistColumn = cursor
                    .getColumnIndex("album_artist");
            feeModeColumn = cursor
            .getColumnIndex("fee_mode");
            localRateTypeColumn = cursor
                    .getColumnIndex("local_rate_type");
        }

        @Override
        public void bindItemView(View view, int position, Cursor cursor) {
            //初始化item内的每个view
            String title = cursor.getString(titleColumn);
            String path = cursor.getString(dataColumn);
            String album = cursor.getString(albumColumn);
            String artist = cursor.getString(artistColumn);
            int qualityCode = cursor.getInt(localRateTypeColumn);


            IconOneLineSongItem itemView= (IconOneLineSongItem) view;
            SimpleDraweeView icon=itemView.getIcon();

            itemView.setTitle(title);
            itemView.bindAddress(path);
            itemView.setQualityOrFeemode(qualityCode,0);
            // Only the first row of each album shows a clickable cover, which opens the album
            // detail. Other rows clear their header and hide the icon as INVISIBLE, which keeps
            // its space in the layout.
            if(isSectionStart(position)){
                itemView.setIconClickListener(this);
                icon.setVisibility(View.VISIBLE);
            }else {
                itemView.setIconClickListener(null);
                itemView.setHeader(null, null);
                icon.setVisibility(View.INVISIBLE);
            }
            itemView.setIconData(position,6,new Uri[]{MusicDrawableProvider.externalUri(path)});

            // The subtitle is the album, the artist, or both joined: album "A" and artist "B" give
            // "A - B", and a blank album leaves just "B".
            String albumDescription = null;
            if (!Utils.isEmpty(MusicTools.checkString(album, null))) {
                albumDescription = album;
            }
            if (!Utils.isEmpty(MusicTools.checkString(artist, null))) {
                if (Utils.isEmpty(albumDescription)) {
                    albumDescription = artist;
                } else {
                    albumDescription = album + " - " + artist;
                }
            }


            // The shared choice handler is pointed at this cursor before the row's menu data is
            // built around it.
            MenuChoiceBase choiceBase = mChoiceListeners.get(listType);
            choiceBase.setCursor(cursor);
            itemView.setCurrentData(new MenuForListData(choiceBase,position,getItemId(position),albumDescription,null));
        }

        @Override
        public View newView(ViewGroup parent, int viewType) {
            //创建item
            IconOneLineSongItem songItem = new IconOneLineSongItem(mContext);
            songItem.setIconDefault(R.drawable.cover_default_big);
            songItem.setItemHeight(MusicTools.dipToPx(72));
            return songItem;
        }



        /**
         * A row starts a section when it equals the first position of its own section; with
         * offsets 0, 3, 5 that holds for positions 0, 3 and 5.
         */
        private boolean isSectionStart(int position) {
            int section = sectionIndexer.getSectionForPosition(position);
            int positionForSection = sectionIndexer.getPositionForSection(section);

            return (positionForSection == position);
        }

        /**
         * Reads the row position from the clicked view's tag, and returns early on a missing or
         * closed cursor. Otherwise it passes the list context plus the album and song details from
         * that row to LocalAlbumDetailFragment.
         */
        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();
            if(position!=null){
                Cursor c = moveToCursorPosition(position);
                if (c == null || c.isClosed()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("list_type",listType);
                bundle.putString("list_id",listId);
                bundle.putLong("album_id",c.getLong(albumIdColumn));
                bundle.putString("album_name",c.getString(albumColumn));
                bundle.putString("artis",c.getString(artistColumn));
                bundle.putLong("song_id",c.getLong(idColumn));
                bundle.putString("song_title",c.getString(titleColumn));
                bundle.putString("song_path",c.getString(dataColumn));
                bundle.putString("album_artist",c.getString(albumArtistColumn));
                FragmentContainerActivity.launchFragment(getActivity(),LocalAlbumDetailFragment.class,bundle);
            }
        }

        // Header id: first position of the section that holds this position
        @Override
        public long getHeaderId(int position) {
            int section = sectionIndexer.getSectionForPosition(position);
            int positionForSection = sectionIndexer.getPositionForSection(section);
            return positionForSection;
        }

        // Creates the section header view holder
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mz_pinned_group_header, parent, false);
            return new ItemViewHolder(view);
        }

        // Binds album name and song count to the section header
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView primaryText =
                    (TextView) holder.itemView.findViewById(com.meizu.media.common.R.id.mc_header_text1);
            TextView descText = (TextView) holder.itemView.findViewById(com.meizu.media.common.R.id.mc_header_text2);

            View lineView = holder.itemView.findViewById(R.id.line);
            lineView.setVisibility(View.VISIBLE);
            descText.setVisibility(View.VISIBLE);
            // The divider and description are made visible before this check; when no cursor row
            // is available the texts are left unchanged.
            Cursor c = moveToCursorPosition(position);
            if (c == null || c.isClosed()) {
                return;
            }
            int sectionForPosition =sectionIndexer.getSectionForPosition(position);
            String album =c.getString(albumColumn);
            String albumName = MusicTools.checkAlbumName(
                    getActivity(),album);
            int numResults =0;

            // A section outside the summary array, or a null entry, shows a count of 0 songs.
            if(sectionForPosition<sectionItems.length&&sectionForPosition>=0
                    &&sectionItems[sectionForPosition]!=null){
                numResults = sectionItems[sectionForPosition].songCount;
            }
            primaryText.setText(albumName);
            // The count text comes from a plurals resource chosen by numResults.
            descText.setText(resources.getQuantityString(R.plurals.song_item_count, numResults, numResults));
        }
    }
}
