/*
 * Stand-in for the yanzhenjie loading library, which no registry here serves: recyclerview-swipe's default
 * load-more footer inflates this view; here it is a plain, empty view.
 */
package com.yanzhenjie.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignores the colours, which the library's view draws its circles in.
     */
    public void setCircleColors(int color1, int color2, int color3) {
    }
}
