package net.syrilio.allcon.ui.view.sectionedrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that puts a subheader before the first item and between items i and i + 1 wherever
 * onPlaceSubheaderBetweenItems(i) is true. A subheader is bound with the index of the item after it.
 */
public abstract class SectionedRecyclerViewAdapter<SH extends RecyclerView.ViewHolder, IH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SUBHEADER = 0, TYPE_ITEM = 1;

    // One entry per row: the item index i, or -(i + 1) for a subheader before item i.
    // Built on first use, since subclass fields are not set yet while this constructor runs.
    private List<Integer> rows;

    public abstract boolean onPlaceSubheaderBetweenItems(int itemPosition);

    public abstract IH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract SH onCreateSubheaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(IH holder, int itemPosition);

    public abstract void onBindSubheaderViewHolder(SH holder, int nextItemPosition);

    public abstract int getItemSize();

    /** Recomputes the rows after the items changed and refreshes the list. */
    public void notifyDataChanged() {
        rows = null;
        notifyDataSetChanged();
    }

    private List<Integer> rows() {
        if (rows == null) {
            rows = new ArrayList<>();
            int size = getItemSize();
            for (int i = 0; i < size; i++) {
                if (i == 0 || onPlaceSubheaderBetweenItems(i - 1)) rows.add(-(i + 1));
                rows.add(i);
            }
        }
        return rows;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows().get(position) < 0 ? TYPE_SUBHEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_SUBHEADER ? onCreateSubheaderViewHolder(parent, viewType) : onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int row = rows().get(position);
        if (row < 0) onBindSubheaderViewHolder((SH) holder, -(row + 1));
        else onBindItemViewHolder((IH) holder, row);
    }
}
