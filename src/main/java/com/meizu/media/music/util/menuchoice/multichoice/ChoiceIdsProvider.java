package com.meizu.media.music.util.menuchoice.multichoice;

public interface ChoiceIdsProvider {

       /**
        * 用于确定菜单作用范围
        * @param groupId  当前菜单的groupId
        * @param position 当前项的位置
        * @param id 当前项的id
        * @return 当前作用范围内的id数组
        */
       long[] getCheckedItemIds(final int groupId, final int position, final long id);

       /**
        * ListViewChoice and RecyclerViewChoice both hand this work to ThreadUtils.runOnMainThread.
        */
       void finishMultiChoice();
}
