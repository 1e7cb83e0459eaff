/*
 * Checks the Home screen that MainActivity shows at start: a ViewPager with four pages, a tab
 * strip with four labels, and a Category list as the first page. It also checks that Home gets its
 * pages back after returning from the back stack and that a Home removed before its load shows
 * nothing. Each test clears the database first and idles the main looper so that pending fragment
 * transactions have run before views are looked up.
 */
package io.lorrovan.firenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import io.lorrovan.firenews.fragment.Category;
import io.lorrovan.firenews.fragment.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsOneTabPerNewsTabAndTheFirstCategoryList() {
        Db.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Pages and tab views must both number four; the expected first and fourth labels are the
        // Arabic ones because no "lang" preference is set and App treats the app as Arabic by
        // default.
        assertEquals(4, pager.getAdapter().getCount());
        // The tab container's first child is taken as the strip that holds one TextView per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        assertEquals("آخر الأخبار", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("اقتصاد", ((TextView) strip.getChildAt(3)).getText().toString());

        // instantiateItem hands back the Category fragment for page 0, whose view must contain the
        // list.
        Category first = (Category) pager.getAdapter().instantiateItem(pager, 0);
        assertNotNull(first.getView().findViewById(R.id.list));
    }

    @Test
    public void homeShownAgainKeepsItsPagesAndLeftBeforeTheFetchShowsNothing() {
        Db.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Replacing Home with an empty Fragment on the back stack tears down Home's view but keeps
        // the fragment, and popping the stack recreates that view.
        fragments.beginTransaction().replace(R.id.fragment_container, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        fragments.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Category first = (Category) pager.getAdapter().instantiateItem(pager, 0);
        // After the return, the page's view must sit inside the current pager, not an earlier one.
        assertSame(pager, first.getView().getParent());

        // commitNow runs each replace at once, so this new Home is removed before its load can
        // deliver, and no pager may remain once the looper has idled.
        fragments.beginTransaction().replace(R.id.fragment_container, new Home()).commitNow();
        fragments.beginTransaction().replace(R.id.fragment_container, new Fragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.pager));
    }
}
