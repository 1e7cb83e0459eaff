/*
 * Stand-in for the SlidingIconTabLayout library, which no registry here serves: a scrolling strip with one
 * custom tab view per ViewPager page, titled from the adapter; a tap selects the page, and the selected tab
 * is marked selected and underlined in the colorizer's colour.
 */
package com.github.kimkevin.slidingicontablayout.wigets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingIconTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public interface TabIconProvider {
        int getPageIconResId(int position);
    }

    private final LinearLayout mTabStrip;
    private final Paint mIndicatorPaint = new Paint();
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private ViewPager mViewPager;
    private TabColorizer mColorizer;

    public SlidingIconTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                drawIndicator(canvas);
            }
        };
        mTabStrip.setWillNotDraw(false);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        mColorizer = colorizer;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView title = tab.findViewById(mTabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            int icon = adapter instanceof TabIconProvider ? ((TabIconProvider) adapter).getPageIconResId(i) : 0;
            if (icon != 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Only onPageSelected moves the underline here, so it jumps to the new tab, while the
        // library's strip slides it along with the swipe offset from onPageScrolled.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
        mTabStrip.invalidate();
    }

    private void drawIndicator(Canvas canvas) {
        View tab = mViewPager == null ? null : mTabStrip.getChildAt(mViewPager.getCurrentItem());
        if (tab == null || mColorizer == null) {
            return;
        }
        mIndicatorPaint.setColor(mColorizer.getIndicatorColor(mViewPager.getCurrentItem()));
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        canvas.drawRect(tab.getLeft(), mTabStrip.getHeight() - height, tab.getRight(), mTabStrip.getHeight(), mIndicatorPaint);
    }
}
