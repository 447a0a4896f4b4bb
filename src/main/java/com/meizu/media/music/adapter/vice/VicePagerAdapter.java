package com.meizu.media.music.adapter.vice;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.music.fragment.vice.ViceContentFragment;
import com.ruiwei.media.music.R;

/**
 * Cover pages of the second display, one per song of the cursor plus a wrap-around copy at each
 * end (page 0 stands for the last song, the last page for the first), so swiping loops. Taps on a
 * page's cover or frame go to the fragment.
 */
public class VicePagerAdapter extends PagerAdapter {
    private final Context context;
    private final ViceContentFragment fragment;
    private final SparseArray<View> pages = new SparseArray<>();
    private int songCount;
    private int selectedPosition = -1;

    public VicePagerAdapter(Context context, ViceContentFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /** Only the number of songs is taken; the cursor stays with its owner. */
    public void swapCursor(Cursor cursor) {
        songCount = cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songCount == 0 ? 0 : songCount + 2;
    }

    /** The view of the page at position, or null while that page is not instantiated. */
    public View getPageView(int position) {
        return pages.get(position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * On a data change every page but the selected one is built again, so only the selected page
     * keeps the cover the fragment loaded into it.
     */
    @Override
    public int getItemPosition(Object object) {
        return object == pages.get(selectedPosition) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.vice_pager_item, container, false);
        page.findViewById(R.id.cover).setOnClickListener(fragment);
        page.findViewById(R.id.cover_layout).setOnClickListener(fragment);
        container.addView(page);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (pages.get(position) == object) {
            pages.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
