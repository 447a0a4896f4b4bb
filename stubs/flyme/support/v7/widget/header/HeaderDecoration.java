/*
 * Caches one header holder per header id, built and bound from the first item that asks for it, so
 * a header keeps that first binding until a() clears the cache.
 */
package flyme.support.v7.widget.header;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the maker's UI library: group headers above the first item of each group, the
 * current group's header pinned at the top of the list until the next one pushes it away.
 * Positions given to the adapter leave out an MzRecyclerView's header and footer rows.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class HeaderDecoration extends RecyclerView.ItemDecoration {
    private final HeaderDecorationAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public HeaderDecoration(HeaderDecorationAdapter adapter) {
        this.adapter = adapter;
    }

    /** Forgets the built headers, so they are built again from the adapter's data. */
    public void a() {
        headers.clear();
    }

    private int itemOf(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
            return -1;
        }
        int before = 0, after = 0;
        if (parent instanceof MzRecyclerView) {
            before = ((MzRecyclerView) parent).getHeaderViewsCount();
            after = ((MzRecyclerView) parent).getFooterViewsCount();
        }
        return position < before || position >= parent.getAdapter().getItemCount() - after ? -1 : position - before;
    }

    private boolean startsGroup(int item) {
        long id = adapter.getHeaderId(item);
        return id != -1 && (item == 0 || adapter.getHeaderId(item - 1) != id);
    }

    private View header(RecyclerView parent, int item) {
        long id = adapter.getHeaderId(item);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, item);
            if (holder.itemView.getLayoutParams() == null) {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            headers.put(id, holder);
        }
        View view = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (view.isLayoutRequested() || view.getWidth() != width) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, view.getLayoutParams().height));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int item = itemOf(parent, view);
        outRect.set(0, item >= 0 && startsGroup(item) ? header(parent, item).getHeight() : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean pinned = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int item = itemOf(parent, child);
            if (item < 0 || adapter.getHeaderId(item) == -1 || (pinned && !startsGroup(item))) {
                continue;
            }
            View header = header(parent, item);
            int top = child.getTop() - header.getHeight();
            // Only the first child with a header pins. It is held at the top padding until the
            // next group's header closes in, then rises with it: with 40-high headers and the next
            // child's top at 60, the top becomes 60-40-40 = -20.
            if (!pinned) {
                pinned = true;
                top = Math.max(parent.getPaddingTop(), top);
                for (int j = i + 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextItem = itemOf(parent, next);
                    if (nextItem >= 0 && startsGroup(nextItem)) {
                        top = Math.min(top, next.getTop() - header(parent, nextItem).getHeight() - header.getHeight());
                        break;
                    }
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
