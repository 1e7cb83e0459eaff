/*
 * Shows CommentItem rows in the item_comment layout through ItemAdapter. bind writes each row's
 * name, text and relative time, and a tap is passed on to the listener given at construction.
 */
package io.lorrovan.firenews.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import io.lorrovan.firenews.R;
import io.lorrovan.firenews.model.CommentItem;
import io.lorrovan.firenews.utils.DateUtils;

public class CommentAdapter extends ItemAdapter<CommentItem> {

    /**
     * Implemented by the screen that owns the list; it receives the comment whose row was tapped.
     */
    public interface onViewItemClicksListener {
        void onClick(@NonNull CommentItem item);
    }

    private final onViewItemClicksListener mListener;

    public CommentAdapter(Context context, onViewItemClicksListener listener) {
        super(context, R.layout.item_comment);
        mListener = listener;
    }

    /**
     * Runs on every bind, including for recycled rows, so all three views are overwritten each
     * time.
     */
    @Override
    protected void bind(View row, CommentItem item) {
        ((TextView) row.findViewById(R.id.name)).setText(item.name);
        ((TextView) row.findViewById(R.id.comment_text)).setText(item.content);
        ((TextView) row.findViewById(R.id.time)).setText(DateUtils.getTimeAgo(item.time, mContext));
    }

    @Override
    protected void onItemClick(CommentItem item) {
        // The listener is not null-checked, so the constructor must get a non-null one before any
        // row can be tapped.
        mListener.onClick(item);
    }
}
