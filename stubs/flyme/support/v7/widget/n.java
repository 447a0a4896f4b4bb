/*
 * Shifts positions by offset() in both directions and reports the wrapped adapter's own item
 * count. A moved range is passed on as a full data-set change.
 */
package flyme.support.v7.widget;

import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.AdapterDataObserver;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.ViewGroup;

/**
 * Stands in for the maker's UI library: an adapter that hands everything on to the adapter it
 * wraps, shifted by {@link #offset()} positions, and passes that adapter's change notices on.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class n<T> extends Adapter<ViewHolder> {
    protected final Adapter adapter;

    public n(Adapter adapter) {
        this.adapter = adapter;
        setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + offset(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + offset(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + offset(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    /** Positions before the wrapped adapter's first item. */
    protected int offset() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position - offset());
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position - offset());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position - offset());
    }
}
