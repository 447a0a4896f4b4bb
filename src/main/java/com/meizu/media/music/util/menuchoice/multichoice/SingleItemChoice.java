package com.meizu.media.music.util.menuchoice.multichoice;

import com.meizu.media.music.data.MusicContent;
import com.ruiwei.media.music.R;

/**
 * Menu selection for a single song: it always acts on the given id alone, adjusts the inherited
 * menu flags from the song set with setItem and the selection type, and has nothing to clean up
 * when multi-choice ends.
 */
public class SingleItemChoice extends MenuSelection {

    private MusicContent.Song item;

    public SingleItemChoice(int type) {
        super(type);
    }

    @Override
    public long[] getSongIdArray(int groupId, int position, long id) {
        // The delete-file group acts on just this id; other groups use the inherited lookup.
        if (groupId == R.id.action_delete_file) {
            return new long[]{id};
        }
        return super.getSongIdArray(groupId, position, id);
    }

    @Override
    public int getMenuFlags() {
        int flags = super.getMenuFlags();
        // clear flags that do not apply to the current item
        if (item != null) {
            // A type 1 song drops 0x20; a type 0 song with status 4 drops 0x20, 1 and 8, so 0x29
            // becomes 0.
            if(item.getType() == 1 && (flags & 0x20) != 0) {
                flags = flags ^ 0x20 ;
            } else if (item.getStatus() == 4 && item.getType() == 0) {
                if((flags & 0x20) != 0){
                    flags = flags ^ 0x20 ;
                }
                if((flags & 1) != 0){
                    flags = flags ^ 1 ;
                }
                if((flags & 8) != 0){
                    flags = flags ^ 8 ;
                }
            }

        }
        // These types add 0x2000, so the 0 from the example above becomes 0x2000 when the type is
        // 0.
        switch (getType()) {
            case -18:
            case -14:
            case 0:
            case -6:
            case -5:{
                flags = flags | 0x2000;
            }
        }
        return flags;
    }

    @Override
    public long[] getCheckedItemIds(int groupId, int position, long id) {
        return new long[]{id};
    }

    public final void setItem(MusicContent.Song value) {
        item = value;
    }

    @Override
    public void finishMultiChoice() {

    }
}
