/*
 * Pull-to-refresh container that refuses to start a refresh while its paired LoadMoreListView is
 * loading a page, and otherwise lets that list decide whether it is at its top.
 */
package com.lanbelix.qinmi.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新；它的 LoadMoreListView 正在加载更多时不能下拉刷新。
 */
public class RefreshAndLoadMoreView extends SwipeRefreshLayout {
    private LoadMoreListView mLoadMoreListView;

    public RefreshAndLoadMoreView(Context context) {
        super(context);
    }

    public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreListView(LoadMoreListView loadMoreListView) {
        mLoadMoreListView = loadMoreListView;
    }

    /**
     * 返回 true 时 SwipeRefreshLayout 不拦截下拉（onInterceptTouchEvent / onTouchEvent 都先问这里）
     */
    @Override
    public boolean canChildScrollUp() {
        if (mLoadMoreListView != null) {
            if (mLoadMoreListView.isLoading()) {
                return true;
            }
            // 列表不一定是直接子 View，直接问列表本身能否向上滚动
            if (mLoadMoreListView.getVisibility() == View.VISIBLE) {
                // Direction -1 asks about scrolling up; true means the list is not at its first
                // row, so a downward drag scrolls it instead of refreshing.
                return mLoadMoreListView.canScrollVertically(-1);
            }
        }
        // With no list set, or the list not visible, the layout's own check applies.
        return super.canChildScrollUp();
    }
}
