/*
 * Shows one news article in a WebView, together with its latest comments, a comment box, a share
 * action and a view counter. onCreateView builds the views and ends with loadArticle, which reads
 * the article once. Only when that read returns data does it call showContent, loadComments and
 * recordView, in that order. showContent fills an HTML asset template, loadComments keeps one live
 * listener on the last 20 comments, and recordView increments a counter in a transaction. The
 * swipe spinner is shared: it is stopped by a finished page, a page error, comment data or a
 * failed read.
 */
package io.lorrovan.firenews.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.lorrovan.firenews.App;
import io.lorrovan.firenews.R;
import io.lorrovan.firenews.adapter.CommentAdapter;
import io.lorrovan.firenews.model.CategoryItem;
import io.lorrovan.firenews.model.CommentItem;
import io.lorrovan.firenews.utils.ApiHandler;
import io.lorrovan.firenews.utils.Global;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

public class Details extends FragmentBase {

    private String mPageId;
    /**
     * mDBRef is the database root; mNewsRef is the article node, set by loadArticle.
     */
    private DatabaseReference mDBRef, mNewsRef;
    /**
     * Stays null until the article is read. Sharing, sending a comment and showContent all depend
     * on it.
     */
    private CategoryItem mContent = null;
    //
    private LinearLayout commentLayout;
    private SwipeMenuRecyclerView mRecyclerView;
    private CommentAdapter comAdapter;
    //
    private WebView mWebView;
    private View rootView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * mQuery and mCommentsListener pair the live comment query with its listener so that it can be
     * detached later.
     */
    private Query mQuery;
    private ValueEventListener mCommentsListener;

    /**
     * factory
     * @param pageId page id for this news
     * @return instance
     */
    public static Details newInstance(String pageId) {
        Details fragment = new Details();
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
        //setup the up button "back"
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setHasOptionsMenu(true);
        /*
        the main reference for all database
         */
        mDBRef = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * load article from db
     */
    public void loadArticle() {
        // Hides the no-content notice so that a retry after a failed read starts from a clean
        // view.
        rootView.findViewById(R.id.noContent).setVisibility(View.GONE);
        /*
        the main reference for news article
         */
        mNewsRef = mDBRef.child("news").child("0").child(mPageId);
        // This is a single read, not a live listener, so later edits to the article appear only
        // after a swipe refresh.
        mNewsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A snapshot with fewer than four children is handled like a missing article and
                // shows the no-content notice.
                if ((dataSnapshot.getValue() != null) && (dataSnapshot.getChildrenCount() >= 4)) {
                    /*
                    show the article for this snapshot
                     */
                    mContent = new CategoryItem(dataSnapshot);
                    showContent();
                    /*
                    load all comments for the article
                     */
                    loadComments();
                    /*
                    record article view
                     */
                    recordView();
                } else {
                    rootView.findViewById(R.id.noContent).setVisibility(View.VISIBLE);
                    mSwipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * @param inflater LayoutInflater
     * @param container view container
     * @param savedInstanceState saved instance
     * @return View
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_details, container, false);
        mSwipeRefresh = rootView.findViewById(R.id.refresh_layout);
        // The spinner is shown at once because loadArticle starts a read at the end of this
        // method.
        mSwipeRefresh.setRefreshing(true);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadArticle();
            }
        });
        commentLayout = rootView.findViewById(R.id.comments);
        mRecyclerView = rootView.findViewById(R.id.commentList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        /*
        setup the CommentAdapter
         */
        comAdapter = new CommentAdapter(getContext(), new CommentAdapter.onViewItemClicksListener() {
            @Override
            public void onClick(@NonNull CommentItem item) {
                /*
                do nothing for now
                 */
            }
        });
        mRecyclerView.setAdapter(comAdapter);
        /*
        webView for news article
         */
        mWebView = rootView.findViewById(R.id.webView);
        // JavaScript runs inside the article template, while file access from the page is turned
        // off.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the page is replaced by a blank one and the spinner is stopped,
                // so it does not keep spinning.
                mWebView.loadUrl("about:blank");
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following links tapped in the article, and
                // nothing else opens them.
                return true;
            }
        });
        /*
        The comment box
         */
        final AppCompatEditText chatText = rootView.findViewById(R.id.comment);
        rootView.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Sending needs a loaded article, whose title is stored with the comment, and
                // non-empty text.
                if ((mContent != null) && !chatText.getText().toString().isEmpty()) {
                    // Disabling the box and the button until there is an outcome blocks a second
                    // send of the same comment.
                    chatText.setEnabled(false);
                    view.setEnabled(false);
                    mSwipeRefresh.setRefreshing(true);
                    // The public IP is fetched first, and its response string is stored in the
                    // comment's ip field.
                    Global.getPublicIP(new ApiHandler() {
                        @Override
                        public void onFinish(String response) {
                            HashMap<String, Object> post = new HashMap<String, Object>();
                            post.put("name", "");
                            post.put("comment", chatText.getText().toString());
                            post.put("post_id", mPageId);
                            post.put("post_title", mContent.title);
                            // Time is stored in whole seconds, so 12345 ms becomes 12.
                            post.put("time", System.currentTimeMillis() / 1000L);
                            post.put("device", "android");
                            post.put("ip", response);
                            post.put("status", 0);
                            // push() creates a child with a new unique key, so each comment gets
                            // its own node and none overwrites another.
                            DatabaseReference comRef = mDBRef.child("comments").child("0").push();
                            comRef.updateChildren(post, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    /*
                                    comment saved, else the text stays to be sent again
                                     */
                                    if (databaseError == null) {
                                        chatText.setText("");
                                    }
                                    chatText.setEnabled(true);
                                    chatText.clearFocus();
                                    view.setEnabled(true);
                                    mSwipeRefresh.setRefreshing(false);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String error) {
                            /*
                            comment not saved
                             */
                            chatText.setEnabled(true);
                            // The text is kept here too, so the same comment can be sent again.
                            view.setEnabled(true);
                            mSwipeRefresh.setRefreshing(false);
                        }
                    });
                }
            }
        });
        // loadArticle runs last because it uses rootView and mSwipeRefresh, which are assigned
        // above.
        loadArticle();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mQuery != null) {
            // Detaches the comment listener so updates stop once the views are gone. mQuery is
            // still null if the article never loaded.
            mQuery.removeEventListener(mCommentsListener);
        }
    }

    /**
     * nothing for now
     */
    private void saveComment() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // finish closes the host only when it is a ShowFragment.
            finish();
        } else if (id == R.id.action_share) {
            share();
        }
        // Super is called for every item, and its return value is what the menu system receives.
        return super.onOptionsItemSelected(item);
    }

    public void share() {
        // Nothing is shared until the article has loaded.
        if (mContent != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // A title "A" and url "u" give the text "A\nu".
            String shareText = mContent.title + "\n" + mContent.url;
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            Intent sIntent = Intent.createChooser(shareIntent, App.getFontStringBold(R.string.share, getActivity()));
            startActivity(sIntent);
        }
    }

    /**
     * load all comment for this post to display under the news
     */
    public void loadComments() {
        commentLayout.setVisibility(View.VISIBLE);
        // A refresh calls loadComments again, so the previous listener is removed first to keep
        // just one query alive.
        if (mQuery != null) {
            mQuery.removeEventListener(mCommentsListener);
        }
        // Push keys sort by creation time, so the last 20 by key are the 20 newest comments,
        // oldest first.
        mQuery = mDBRef.child("comments").child(mPageId).orderByKey().limitToLast(20);
        mCommentsListener = mQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only a snapshot with a value updates the notice, the spinner and the list.
                if (dataSnapshot.getValue() != null) {
                    if (dataSnapshot.getChildrenCount() == 0) {
                        commentLayout.findViewById(R.id.noComments).setVisibility(View.VISIBLE);
                    } else {
                        commentLayout.findViewById(R.id.noComments).setVisibility(View.GONE);
                    }
                    mSwipeRefresh.setRefreshing(false);
                    // The whole window arrives each time, so the list is rebuilt from empty.
                    comAdapter.clear();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        comAdapter.add(new CommentItem(ds));
                    }
                    comAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * this function will record any article view
     */
    public void recordView() {
        // Runs as a transaction so that concurrent increments are not lost; Firebase may call
        // doTransaction again with the newer value.
        mDBRef.child("views").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                // A missing node counts as 0, so the first view writes 1, and a stored 41 becomes
                // 42.
                int value = 0;
                if (mutableData.getValue() != null) {
                    value = Integer.parseInt(mutableData.getValue().toString());
                }
                mutableData.setValue(value + 1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * this function show the article content in webView using template
     */
    public void showContent() {
        /**
         * if this fragment currently showing show the contents
         * **safe way to check**
         */
        if ((getContext() != null) && (getActivity() != null)) {
            /*
            set activity title
             */
            getActivity().setTitle(App.getFontStringBold(mContent.category_name, getActivity()));
            // If the template cannot be read, html stays empty and the replacements below produce
            // an empty page.
            String html = "";
            // get an input stream from getAssets().open()
            InputStream is;
            try {
                is = getContext().getAssets().open("template.html");
                // available() sets the buffer size, and the whole template is read with a single
                // read call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                html = new String(buffer);
            } catch (IOException e) {
            }
            String img = "";
            // The image block is added only for a non-empty image, with its URL HTML-encoded into
            // the src attribute.
            if (!mContent.image.equalsIgnoreCase("")) {
                img = "<div class='img'><img src='" + TextUtils.htmlEncode(mContent.image) + "'></div>";
            }
            //show date in human time
            String date = Global.formatDate(new Date(mContent.time * 1000L),"EEEE، dd MMM yyyy");
            //create the article content
            String content = img + "<h1>"+TextUtils.htmlEncode(mContent.title)+"</h1><dd>"+
                    date + "</dd>" + "<div>" + mContent.content + "</div>";
            html = html.replace("%fontsize%", "18");
            html = html.replace("%dir%","rtl").replace("%body%", content);
            // load it in mWebView
            mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        }
    }
}
