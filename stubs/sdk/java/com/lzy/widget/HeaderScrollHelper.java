// Stand-in for the com.lzy.widget HeaderViewPager library: what HeaderViewPager asks of the current page.
package com.lzy.widget;

import android.view.View;

public class HeaderScrollHelper {

    /** 当前页提供可滚动的 View，它滚到顶时头部才往下滚 */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    /** view 已滚到顶 (或没有 view) */
    static boolean isTop(ScrollableContainer container) {
        View view = container == null ? null : container.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
