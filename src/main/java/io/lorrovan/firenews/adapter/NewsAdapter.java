/*
 * Lists CategoryItem news rows in the item_news layout, showing each title and relative time, and
 * forwards a tapped item to the listener given at construction.
 */
package io.lorrovan.firenews.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import io.lorrovan.firenews.R;
import io.lorrovan.firenews.model.CategoryItem;
import io.lorrovan.firenews.utils.DateUtils;

public class NewsAdapter extends ItemAdapter<CategoryItem> {

    public interface onViewItemClicksListener {
        void onClick(@NonNull CategoryItem item);
    }

    private final onViewItemClicksListener mListener;

    public NewsAdapter(Context context, onViewItemClicksListener listener) {
        super(context, R.layout.item_news);
        mListener = listener;
    }

    @Override
    protected void bind(View row, CategoryItem item) {
        ((TextView) row.findViewById(R.id.title)).setText(item.title);
        ((TextView) row.findViewById(R.id.time)).setText(DateUtils.getTimeAgo(item.time, mContext));
    }

    @Override
    protected void onItemClick(CategoryItem item) {
        // There is no null check here, so the listener passed to the constructor must be non-null
        // once rows can be tapped.
        mListener.onClick(item);
    }
}
