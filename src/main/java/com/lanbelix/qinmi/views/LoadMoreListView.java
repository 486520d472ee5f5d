/*
 * Turns a ListView into a paged list that asks its listener for the next page when the last data
 * row is on screen. The isLoading and haveMoreData flags gate those requests and also choose what
 * the footer row says. Callers must call onLoadComplete after every load, failed or not, and call
 * setHaveMoreData(false) at the end of the data. A paired RefreshAndLoadMoreView is checked so a
 * page load never starts during a refresh, and that view reads isLoading to block pulls during a
 * page load.
 */
package com.lanbelix.qinmi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 滑到最后一行时加载更多的 ListView，底部的 footer 显示“正在加载...”或“没有更多了”。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Starts true so the first scroll to the bottom can load; only setHaveMoreData turns it off.
     */
    private boolean haveMoreData = true;
    private boolean isLoading = false;
    private TextView mFooterText;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // footer 外面包一层，隐藏时只隐藏文字，footer 高度为 0
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        mFooterText = new TextView(context);
        // 12 dp converted to pixels for this screen and truncated by the cast, e.g. 12 dp at
        // density 1.5 gives 18 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mFooterText.setPadding(0, padding, 0, padding);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterText.setTextColor(0xFF757575);
        footer.addView(mFooterText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // 不可点击，点击事件的 position 只会落在数据行上
        addFooterView(footer, null, false);
        setFooterDividersEnabled(false);
        updateFooter();
        // The view listens to its own scrolling, so a caller that sets another scroll listener
        // replaces this one and the load-more trigger with it.
        setOnScrollListener(this);
    }

    public void setRefreshAndLoadMoreView(RefreshAndLoadMoreView refreshAndLoadMoreView) {
        mRefreshAndLoadMoreView = refreshAndLoadMoreView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setHaveMoreData(boolean haveMoreData) {
        this.haveMoreData = haveMoreData;
        updateFooter();
    }

    /**
     * 一次加载结束（成功或失败都要调用），之后才会再次触发 onLoadMore
     */
    public void onLoadComplete() {
        isLoading = false;
        updateFooter();
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount 含 header 和 footer，只看数据行
        int headers = getHeaderViewsCount();
        // Example: no headers, one footer and 11 items in total leave dataCount 10, so the last
        // data row is index 9; with rows 5 to 9 visible, lastVisible is 9 and a load starts before
        // footer row 10 is on screen.
        int dataCount = totalItemCount - headers - getFooterViewsCount();
        // An empty list never asks for more.
        if (dataCount <= 0 || visibleItemCount <= 0) {
            return;
        }
        int lastVisible = firstVisibleItem + visibleItemCount - 1;
        int lastDataRow = headers + dataCount - 1;
        if (lastVisible >= lastDataRow) {
            loadMore();
        }
    }

    private void loadMore() {
        if (!haveMoreData || isLoading || mOnLoadMoreListener == null) {
            return;
        }
        if (mRefreshAndLoadMoreView != null && mRefreshAndLoadMoreView.isRefreshing()) {
            return;
        }
        // Flag and footer are set before the callback, so a listener that finishes at once and
        // calls onLoadComplete still leaves them consistent; onScroll calls in the meantime stop
        // at the isLoading guard.
        isLoading = true;
        updateFooter();
        mOnLoadMoreListener.onLoadMore();
    }

    private void updateFooter() {
        // Loading takes precedence over the end-of-data text; when neither applies only the text
        // is hidden, so the footer row stays in the adapter and is still subtracted in onScroll.
        if (isLoading) {
            mFooterText.setText("正在加载...");
            mFooterText.setVisibility(View.VISIBLE);
        } else if (!haveMoreData) {
            mFooterText.setText("没有更多了");
            mFooterText.setVisibility(View.VISIBLE);
        } else {
            mFooterText.setVisibility(View.GONE);
        }
    }
}
