/*
 * Shows one news category as a list that grows on scroll and reloads on swipe. The page id from
 * the arguments selects the news/<id> node. callQuery keeps a single live query for the newest
 * numberOfPost items ordered by time, and replaces its listener whenever that limit changes. Every
 * data change clears and refills the adapter. onCreateView must wire the views and adapter before
 * the first callQuery, and onDestroyView detaches the listener.
 */
package io.lorrovan.firenews.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.lorrovan.firenews.R;
import io.lorrovan.firenews.adapter.NewsAdapter;
import io.lorrovan.firenews.model.CategoryItem;

public class Category extends FragmentBase {
    /**
     * Used as the category id when the fragment has no arguments.
     */
    private String mPageId = "0";
    private NewsAdapter newsAdapter;
    //The main recyclerView
    private SwipeMenuRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    //The base reference for database
    private DatabaseReference mDBRef;
    /**
     * Size of the window of newest posts: it starts at 20 and grows by 20 per load-more, so it is
     * 60 after two scrolls to the end. A refresh resets it to 20.
     */
    private int numberOfPost = 20;
    /**
     * dbQuery and dbListener are kept as a pair so the exact listener can be detached from the
     * exact query it was added to.
     */
    private Query dbQuery;
    private ValueEventListener dbListener;

    /**
     * factory
     * @param pageId category id
     * @return instance
     */
    public static Category newInstance(String pageId) {
        Category fragment = new Category();
        Bundle args = new Bundle();
        args.putString("pageId", pageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPageId = getArguments().getString("pageId");
        }
        // Each child under news/<pageId> becomes one list item.
        mDBRef = FirebaseDatabase.getInstance().getReference().child("news").child(mPageId);
        //don't keep the main news database reference synced
        mDBRef.keepSynced(false);
    }

    /**
     * call the database with limited number (default = 20)
     * this will get NEW news content
     */
    public void callQuery(boolean loadMore) {
        // Load-more widens the window instead of paging, so the whole list, old items included, is
        // fetched again under the larger limit.
        if (loadMore) {
            numberOfPost += 20;
        } else {
            // The spinner is turned on here rather than left to the swipe gesture, because
            // callQuery(false) is also the first load.
            mSwipeRefresh.setRefreshing(true);
            numberOfPost = 20;
        }
        // the new limit replaces the listener of the old one
        if (dbQuery != null) {
            dbQuery.removeEventListener(dbListener);
        }
        // limitToLast on a time ordering returns the numberOfPost children with the largest time,
        // in ascending time order.
        dbQuery = mDBRef.orderByChild("time").limitToLast(numberOfPost);
        dbListener = dbQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mSwipeRefresh.setRefreshing(false);
                // Each callback carries the full window, so the adapter is emptied first; without
                // this, every item would repeat on each update.
                newsAdapter.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    newsAdapter.add(new CategoryItem(ds));
                }
                newsAdapter.notifyDataSetChanged();
                // Ends the load-more state so that scrolling to the end again can trigger the next
                // callQuery(true).
                mRecyclerView.loadMoreFinish(false, true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mSwipeRefresh.setRefreshing(false);
                // The load-more state is ended on a failed read as well, so the list is not left
                // waiting.
                mRecyclerView.loadMoreFinish(false, true);
            }
        });
    }

    /**
     * @param inflater LayoutInflater
     * @param container view container
     * @param savedInstanceState saved instance
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);

        Context context = view.getContext();
        mRecyclerView = view.findViewById(R.id.list);
        mSwipeRefresh = view.findViewById(R.id.refresh_layout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        /*
        setup the NewsAdapter
         */
        newsAdapter = new NewsAdapter(getContext(), new NewsAdapter.onViewItemClicksListener() {
            @Override
            public void onClick(@NonNull CategoryItem item) {
                // Only the item id goes to Details, which reads the article itself.
                startFragment(Details.newInstance(item.id));
            }
        });
        mRecyclerView.setAdapter(newsAdapter);
        mRecyclerView.useDefaultLoadMore();

        //on scroll down
        mRecyclerView.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                callQuery(true);
            }
        });
        // swipeRefresh for refresh
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callQuery(false);
            }
        });
        // This is the first load. It must come after mSwipeRefresh and newsAdapter are assigned,
        // because callQuery uses both.
        callQuery(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // dbQuery is set by the time this runs, since onCreateView always calls callQuery.
        // Removing the listener stops updates from reaching views that no longer exist.
        dbQuery.removeEventListener(dbListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
