package io.lorrovan.firenews.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.lorrovan.firenews.R;
import io.lorrovan.firenews.model.CategoryItem;
import io.lorrovan.firenews.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    public interface onViewItemClicksListener {
        void onClick(@NonNull CategoryItem item);
    }

    private final Context mContext;
    private final onViewItemClicksListener mListener;
    private final List<CategoryItem> mItems = new ArrayList<>();

    public NewsAdapter(Context context, onViewItemClicksListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void add(CategoryItem item) {
        mItems.add(item);
    }

    public void clear() {
        mItems.clear();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CategoryItem item = mItems.get(position);
        holder.title.setText(item.title);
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
        final TextView title;
        final TextView time;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
        }
    }
}
