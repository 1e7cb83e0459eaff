/*
 * Drives the first Category page in MainActivity against 25 seeded articles. The list must start
 * with the newest 20 in ascending time order. Scrolling to the end must load the five older ones,
 * and a newly written article must arrive as exactly one data change. A pull-to-refresh must go
 * back to 20 rows, and tapping a row must open Details in ShowFragment for that article's key.
 * rowTitle reads a row by creating and binding a fresh holder rather than relying on laid-out
 * views.
 */
package io.lorrovan.firenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.lorrovan.firenews.Db;
import io.lorrovan.firenews.MainActivity;
import io.lorrovan.firenews.R;
import io.lorrovan.firenews.ShowFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * In Unix seconds, matching the 3600-per-hour steps used in seed.
     */
    private long now = System.currentTimeMillis() / 1000L;

    @Before
    public void seed() {
        Db.clear();
        // 25 articles, n25 the newest; keys in reverse so key order is not time order
        for (int i = 1; i <= 25; i++) {
            // Article i gets the key 'z' - i and the time now - 3600 × (26 - i). For example, n1
            // is key y and 25 hours old, and n25 is key a and one hour old; image is written as
            // empty because CategoryItem needs the field present.
            Db.put("news/0/" + (char) ('z' - i), "title", "n" + i, "content", "c", "image", "", "time", now - 3600 * (26 - i));
        }
    }

    @Test
    public void listShowsTheLast20ByTimeLoadsMoreRefreshesAndOpensAnArticle() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Category category = (Category) pager.getAdapter().instantiateItem(pager, 0);
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) category.getView().findViewById(R.id.list);
        RecyclerView.Adapter adapter = list.getOriginAdapter();

        // Twenty of 25 means the first page holds the newest 20, n6 to n25, oldest first.
        assertEquals(20, adapter.getItemCount());
        assertEquals("n6", rowTitle(adapter, 0));
        assertEquals("n25", rowTitle(adapter, 19));

        // Scrolling past the last row should load the next page; only five older articles remain,
        // so the count stops at 25 with n1 first.
        list.smoothScrollToPosition(adapter.getItemCount());
        Db.waitFor(() -> adapter.getItemCount() == 25);
        assertEquals(25, adapter.getItemCount());
        assertEquals("n1", rowTitle(adapter, 0));
        int[] refills = new int[1];
        // The observer is registered after the load, so it counts only changes caused by the new
        // article.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refills[0]++;
            }
        });
        // With the key "new" and the time now, this is the newest article, so it must land at
        // index 25, the last row, after a single onChanged.
        Db.put("news/0/new", "title", "n26", "content", "c", "image", "", "time", now);
        Db.waitFor(() -> refills[0] > 0);
        assertEquals(1, refills[0]);
        assertEquals("n26", rowTitle(adapter, 25));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) category.getView().findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // directly runs a refresh without a swipe gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh reloads only the newest 20, n7 to n26, dropping the older rows loaded by
        // scrolling.
        Db.waitFor(() -> adapter.getItemCount() == 20);
        assertEquals(20, adapter.getItemCount());

        // Row 19 after the refresh is n26, stored under the key "new", so that key must arrive as
        // pageId in fragArgs.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(row, 19);
        row.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowFragment.class.getName(), opened.getComponent().getClassName());
        assertEquals(Details.class.getName(), opened.getStringExtra("className"));
        assertEquals("new", opened.getBundleExtra("fragArgs").getString("pageId"));
    }

    static String rowTitle(RecyclerView.Adapter adapter, int position) {
        // A fresh FrameLayout parent and holder on each call keep the check independent of what
        // the RecyclerView has laid out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.title)).getText().toString();
    }
}
