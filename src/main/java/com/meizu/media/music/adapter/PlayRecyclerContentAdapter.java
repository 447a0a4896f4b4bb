package com.meizu.media.music.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.meizu.media.music.adapter.base.ListRecyclerAdapter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.fragment.detail.LocalAlbumDetailFragment;
import com.meizu.media.music.util.MusicAlphabetIndexer;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.menuchoice.choice.AbsMultiChoice;
import com.meizu.media.music.util.menuchoice.choice.InflatedMenuChoice;
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector;
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice;
import com.meizu.media.music.widget.item.base.BaseSongItem;
import com.meizu.media.music.widget.item.menu.MenuForListData;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.RecyclerFastScrollLetter;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class PlayRecyclerContentAdapter extends ListRecyclerAdapter<MusicContent.SongMapUnion> implements View.OnClickListener, SectionIndexer,
        RecyclerFastScrollLetter.SectionAdapter, flyme.support.v7.widget.header.HeaderDecorationAdapter<RecyclerView.ViewHolder> {
    /**
     * Paths of state-1 songs that keep status 2 instead of 3 in bindItemView.
     */
    private List<String> highlightPaths;
    private SectionIndexer sectionIndexer;
    private int[] sectionStartPositions;
    private AbsMultiChoice choiceListener;
    /**
     * Last header letter code seen by getHeaderId; it is -1 until a section label has been read
     * and again after each setCursor.
     */
    private long lastLetter;
    /**
     * Section whose letter getSectionLetter last returned.
     */
    private int lastSectionIndex;

    private String sourceName;

    private String[] headerColors = {
            "#fdbd3b",
            "#f95c30",
            "#ee2931",
            "#6053ea",
            "#258fea",
            "#21c0ce",
            "#42bf6e"};

    public PlayRecyclerContentAdapter(Context context, String sourceName, boolean disableChoice) {
        super(context);
        highlightPaths = null;
        lastLetter = -1;
        lastSectionIndex = 0;
        choiceListener = null;
        this.sourceName = null;

        // With choice disabled, sourceName stays null and no listener is put at key 0, so the menu
        // data built in bindItemView gets whatever mChoiceListeners holds there.
        if (!disableChoice) {
            this.sourceName = sourceName;
            mChoiceListeners.put(0, new InflatedMenuChoice(
                    new MenuItemCollector(context,
                            new SingleItemChoice(0))));
        }
    }

    public void setHighlightPaths(List<String> paths) {
        highlightPaths = paths;
    }

    @Override
    public void bindView(View view, int index, MusicContent.SongMapUnion song) {
        bindItemView(view, index, (MusicContent.SongMapUnion) song);
    }

    protected void onDataLoaded(List<MusicContent.SongMapUnion> data) {
        // empty method
    }

    @Override
    protected void onDataChanged(List<MusicContent.SongMapUnion> data) {
        onDataLoaded((List<MusicContent.SongMapUnion>) data);
    }

    public void setChoiceListener(AbsMultiChoice choiceListener) {
        this.choiceListener = choiceListener;
    }

    public void setCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            // getSectionLetter reads the same alphabet string, so section i maps to its i-th
            // character.
            String alphabetString = mContext.getString(R.string.fast_scroll_alphabet);
            // A null or closed cursor leaves the previous indexer and cached positions in place.
            // Section start positions are cached here, so getPositionForFraction is a plain array lookup.
            sectionIndexer = new MusicAlphabetIndexer(cursor, 16, alphabetString);
            int sectionCount = sectionIndexer.getSections().length;
            sectionStartPositions = new int[sectionCount];
            for (int i = 0; i < sectionCount; i++) {
                sectionStartPositions[i] = sectionIndexer.getPositionForSection(i);
            }

            this.lastLetter = -1;
        }
    }

    public void bindItemView(View view, int position, MusicContent.SongMapUnion song) {
        String albumName = song.getAlbum();
        String artister = song.getArtist();
        String path = song.getAddressUrl();

        String localAlbumName = song.getDescription2();
        song.getAlbumId();

        int favorInt = song.getState();
        // State 2 gives status 5. State 1 gives 3, or keeps 2 when the path is highlighted. Any
        // other state gives -1. Only 5 matters for enabling below.
        int status = 2;
        if (favorInt == 2) {
            status = 5;
        } else if (favorInt == 1) {
            if (highlightPaths == null || !highlightPaths.contains(path)) {
                status = 3;
            }
        } else {
            status = -1;
        }
        int copyright = song.getStatus();

        BaseSongItem songItem = (BaseSongItem) view;
        songItem.setTitle(song.getTitle());
        String artistAlbumText = MusicStringUtil.formatArtistAlbumWithDefaults(artister, albumName);
        songItem.setComment(artistAlbumText);

        songItem.setIconData(position, new Uri[]{MusicDrawableProvider.externalUri(path)});
        songItem.bindAddress(path);

        int quality = song.getLocalRateType();
        // When fee mode is 1, quality comes from the rate type instead of the local rate type.
        if (song.getFeeMode() == 1) {
            quality = song.getRateType();
        }
        songItem.setQualityOrFeemode(quality, song.getFeeMode());

        songItem.setDescription(localAlbumName);
        songItem.setEnabled(status == 5 | copyright == 1);
        // The menu data carries the key-0 choice listener, the row position and id, and the source
        // name.
        songItem.setCurrentData(new MenuForListData(mChoiceListeners.get(0),
                position, getItemId(position), null, sourceName));
    }

    @Override
    public View newView(ViewGroup parent, int viewType) {
        BaseSongItem songItem = new BaseSongItem(parent.getContext());
        // Every item shares this adapter as its icon click listener, and onClick finds the row
        // from the icon's tag.
        songItem.setIconClickListener(this);
        return songItem;
    }

    @Override
    public long getItemId(int position) {
        MusicContent.SongMapUnion song = (MusicContent.SongMapUnion) getItem(position);
        // Returns -1 when no song is at this position.
        return (song != null) ? song.mId : -1;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        // The tag must be an Integer row position; a missing tag or row means the click is
        // ignored.
        int position = (Integer) tag;

        MusicContent.SongMapUnion song = (MusicContent.SongMapUnion) getItem(position);
        if (song == null) {
            return;
        }
        long albumId = song.getAlbumId();
        song.getRequestId();
        String albumName = song.getAlbum();
        String artister = song.getArtist();
        String path = song.getAddressUrl();

        Bundle bundle = new Bundle();
        bundle.putLong("album_id", albumId);
        bundle.putString("album_name", albumName);
        bundle.putString("artis", artister);
        bundle.putString("song_path", path);

        // Leaves any active multi-choice mode before the album screen opens.
        if (choiceListener != null) {
            choiceListener.exitMultiChoice();
        }
        FragmentContainerActivity.launchFragment(mContext, LocalAlbumDetailFragment.class, bundle);
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer != null ? sectionIndexer.getSections() : null;
    }

    @Override
    public int getPositionForSection(int section) {
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the code of the first character of the section label, so rows whose labels
        // start alike share a header; for example, "B" gives 66. A null label keeps the previous
        // code, and -1 is returned before any label is read.
        if (sectionIndexer != null) {
            int sectionIndex = sectionIndexer.getSectionForPosition(position);
            Object sectionObject = sectionIndexer.getSections()[sectionIndex];

            if (sectionObject != null) {
                String label = sectionObject.toString();
                lastLetter = label.charAt(0);
            }
        }
        return lastLetter;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        View headerView = holder.itemView;
        //設置Header Item內容
        TextView headerText = (TextView) headerView.findViewById(com.meizu.media.common.R.id.mc_header_text1);
        // Turns the header id back into its character, so 66 shows "B".
        headerText.setText(String.valueOf((char) getHeaderId(position)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mz_pinned_group_header, parent, false);
        return new RecyclerView.ViewHolder(headerView) {
        };
    }

    private float clamp(float min, float max, float value) {
        // The argument order is min, max, value; for example, clamp(0, 25, 30) is 25.
        return Math.min(Math.max(min, value), max);
    }

    private int getSectionForFraction(float fraction) {
        if (sectionIndexer == null) {
            return 0;
        }
        int sectionCount = sectionIndexer.getSections().length;
        // Scales the fraction by the section count and rounds; for example, 27 sections at 0.5
        // gives 13.5, rounded to 14, and values past the end clamp to 26.
        return Math.round(clamp(0, sectionCount - 1, fraction * sectionCount));
    }

    @Override
    public String getSectionLetter(float fraction) {
        if (sectionIndexer == null) {
            return "";
        }
        int homeSection = getSectionForFraction(fraction);
        int standardPosition = sectionIndexer.getPositionForSection(homeSection);

        // Maps the section's first row back to a section; when a later section resolves to 0, the
        // previous letter is kept instead of jumping to the first one.
        int currentSection = sectionIndexer.getSectionForPosition(standardPosition);
        if (homeSection > 0 && currentSection == 0) {
            currentSection = lastSectionIndex;
        } else {
            lastSectionIndex = currentSection;
        }
        String alphabetString = mContext.getResources().getString(R.string.fast_scroll_alphabet);
        // Both branches leave the answer in lastSectionIndex.
        return String.valueOf(alphabetString.charAt(lastSectionIndex));
    }

    @Override
    public int getPositionForFraction(float fraction) {
        int standardSection = getSectionForFraction(fraction);
        // Uses the positions cached by setCursor; before that, or for a section past the cache, it
        // returns 0.
        if (sectionStartPositions != null && sectionStartPositions.length > standardSection) {
            return sectionStartPositions[standardSection];
        } else {
            return 0;
        }
    }
}
