package flyme.support.v7.widget.header;

import android.view.ViewGroup;

/** Stands in for the maker's UI library: what an adapter tells its pinned group headers. */
public interface HeaderDecorationAdapter<VH extends android.support.v7.widget.RecyclerView.ViewHolder> {
    /** Items with the same id share one header; -1 means no header. */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
