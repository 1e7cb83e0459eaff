/*
 * Shared base for the app's RecyclerView lists. It owns the item list and inflates one row layout
 * per holder. On each bind it lets the subclass fill the row and attaches a click handler that
 * passes that row's item to onItemClick, so a subclass only supplies bind and onItemClick. add and
 * clear change the list without notifying the RecyclerView, so callers must call a notify method
 * afterwards.
 */
package io.lorrovan.firenews.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, each shown in one row layout; a tap on a row calls onItemClick.
 */
abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context mContext;
    private final int mRowLayout;
    private final List<T> mItems = new ArrayList<>();

    ItemAdapter(Context context, int rowLayout) {
        mContext = context;
        mRowLayout = rowLayout;
    }

    /**
     * Appends in call order, so rows appear in the order items are added; duplicates are kept.
     */
    public void add(T item) {
        mItems.add(item);
    }

    public void clear() {
        mItems.clear();
    }

    protected abstract void bind(View row, T item);

    protected abstract void onItemClick(T item);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An anonymous subclass is needed because ViewHolder is abstract; attachToRoot is false
        // because the RecyclerView attaches the row itself.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(mRowLayout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final T item = mItems.get(position);
        bind(holder.itemView, item);
        // Replaced on every bind, so a recycled row never reports the item it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
