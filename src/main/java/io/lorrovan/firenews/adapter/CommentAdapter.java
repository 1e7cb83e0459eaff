package io.lorrovan.firenews.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.lorrovan.firenews.R;
import io.lorrovan.firenews.model.CommentItem;
import io.lorrovan.firenews.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    public interface onViewItemClicksListener {
        void onClick(@NonNull CommentItem item);
    }

    private final Context mContext;
    private final onViewItemClicksListener mListener;
    private final List<CommentItem> mItems = new ArrayList<>();

    public CommentAdapter(Context context, onViewItemClicksListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void add(CommentItem item) {
        mItems.add(item);
    }

    public void clear() {
        mItems.clear();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CommentItem item = mItems.get(position);
        holder.name.setText(item.name);
        holder.comment.setText(item.content);
        holder.time.setText(DateUtils.getTimeAgo(item.time, mContext));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView comment;
        final TextView time;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            comment = (TextView) view.findViewById(R.id.comment_text);
            time = (TextView) view.findViewById(R.id.time);
        }
    }
}
