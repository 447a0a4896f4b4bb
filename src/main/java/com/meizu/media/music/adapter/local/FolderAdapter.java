/*
 * Shows folders as alphabet-sectioned list rows, one BaseSongItem per cursor row with a folder
 * default icon and no icon frame. onDataChanged rebuilds the section indexer from the title_key
 * column and caches each section's first position. bindItemView reads the folder name, path and
 * count straight from the cursor by column name. It attaches a menu entry built on one menu choice
 * shared by all rows and stored under key -19.
 */
package com.meizu.media.music.adapter.local;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.meizu.media.music.util.MusicAlphabetIndexer;
import com.meizu.media.music.util.MusicPathUtils;
import com.meizu.media.music.util.menuchoice.choice.InflatedMenuChoice;
import com.meizu.media.music.util.menuchoice.choice.MenuChoiceBase;
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector;
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection;
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice;
import com.meizu.media.music.widget.item.base.BaseSongItem;
import com.meizu.media.music.widget.item.menu.MenuForListData;
import com.ruiwei.media.music.R;

public final class FolderAdapter extends AlphabetCursorAdapter {
    /**
     * This is the only cached column position; the columns read in bindItemView are looked up by
     * name on every bind.
     */
    private int titleKeyIndex = -1;

    public FolderAdapter(Context context) {
        super(context);
        // One choice serves all rows and is re-pointed at the current cursor in bindItemView.
        this.mChoiceListeners.put(-19,
                new InflatedMenuChoice(new MenuItemCollector(context,
                (MenuSelection) new SingleItemChoice(-19))));
    }

    @Override
    public void onDataChanged(Cursor data) {
        this.updateColumnIndices(data);
    }

    @Override
    protected void updateColumnIndices(Cursor c) {
        super.updateColumnIndices(c);
        if (this.isCursorValid(c)) {
            this.titleKeyIndex = c != null ? c.getColumnIndex("title_key") : -1;
            // This indexer is built from title_key alone, with the alphabet from the base class.
            this.setSectionIndexer((SectionIndexer) (new MusicAlphabetIndexer(c, this.titleKeyIndex, (CharSequence) this.getAlphabet())));
            SectionIndexer indexer = this.getSectionIndexer();
            // Section count is the sections array length, or 0 when there is no indexer or no
            // sections, and one start position is cached per section.
            this.setSectionCount(indexer != null && (indexer.getSections() != null) ? ((Object[]) (indexer.getSections())).length : 0);
            this.setSectionPositions(new int[this.getSectionCount()]);
            int lastSection = this.getSectionCount() - 1;

            // Cache the first list position of every alphabet section.
            for (int section = 0; section <= lastSection; ++section) {
                int[] positions = this.getSectionPositions();
                SectionIndexer sectionIndexer = this.getSectionIndexer();
                positions[section] = sectionIndexer.getPositionForSection(section);
            }
        } else {
            // Clearing only the indexer leaves titleKeyIndex and the section arrays from the
            // previous cursor.
            this.setSectionIndexer((SectionIndexer) null);
        }
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        BaseSongItem item = new BaseSongItem(this.mContext);
        item.setIconFrame(false, false);
        item.setIconDefault(R.drawable.defult_folder_icon);
        return (View) item;
    }

    @Override
    protected void bindItemView(View view, int position, Cursor cursor) {
        // Despite the variable name, the row title is the bucket_display_name value; the aggregate
        // COUNT(*) column supplies the song count.
        String titleKey = cursor != null ? cursor.getString(cursor.getColumnIndex("bucket_display_name")) : null;
        String data = cursor != null ? cursor.getString(cursor.getColumnIndex("_data")) : null;
        int songCount = cursor != null ? cursor.getInt(cursor.getColumnIndex("COUNT(*)")) : 0;
        Context context = this.mContext;
        // songCount both picks the plural form and fills the format argument, so a count of 1 and
        // a count of 5 can use different wording.
        String songCountStr = context.getResources().getQuantityString(R.plurals.song_item_count,
                songCount, Integer.valueOf(songCount));
        // The _data path is rewritten by replacePathPrefix before display, then joined to the
        // count text with " . " in the row's comment line.
        String formatPath = MusicPathUtils.replacePathPrefix(data);
        if (view instanceof BaseSongItem) {
            ((BaseSongItem) view).setTitle(titleKey);
            ((BaseSongItem) view).setComment(String.valueOf(songCountStr + " . " + formatPath));
            MenuChoiceBase menuChoice = (MenuChoiceBase) this.mChoiceListeners.get(-19);
            menuChoice.setCursor(cursor);
            ((BaseSongItem) view).setCurrentData(new MenuForListData(menuChoice, position, this.getItemId(position), null, null));
        }
    }
}
