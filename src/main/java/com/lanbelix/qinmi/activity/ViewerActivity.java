/*
 * Lists the users the signed-in user follows, ten per page, in a load-more list inside a
 * pull-to-refresh layout. initData requests page 0, and each load-more event advances pageIndex
 * and requests the next page. Replies are parsed with Gson into viewerList, which the adapter
 * shares, so the callback only changes that list and calls notifyDataSetChanged. The empty message
 * replaces the list whenever viewerList is empty after a reply.
 */
package com.lanbelix.qinmi.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.adapters.ViewerAdapter;
import com.lanbelix.qinmi.model.FenSiBean;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.lanbelix.qinmi.views.LoadMoreListView;
import com.lanbelix.qinmi.views.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我关注的人
 */
public class ViewerActivity extends BaseActivity {
    private static final String TAG = "ViewerActivity";

    private TextView tv_title_bar_title;
    private TextView tv_empty;
    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private ViewerAdapter viewerAdapter;
    /**
     * Index of the last page requested, counting from 0. A failed load-more steps it back.
     */
    private int pageIndex = 0;
    /**
     * The same list object is handed to ViewerAdapter. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing it.
     */
    ArrayList<FenSiBean> viewerList = new ArrayList<>();

    @Override
    protected int getLyoutResID() {
        return R.layout.activity_viewer;
    }

    @Override
    protected void initView() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
        // 下拉刷新
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_and_load_more);
        mRefreshAndLoadMoreView.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        viewerAdapter = new ViewerAdapter(viewerList, pageIndex);
        mLoadMoreListView.setAdapter(viewerAdapter);
    }

    @Override
    protected void initListener() {
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only clears the spinner; no data is requested here.
                mRefreshAndLoadMoreView.setRefreshing(false);
            }
        });
        // 加载更多
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advanced before the request so that getDatas receives the new page number;
                // onError steps it back.
                pageIndex++;
                Log.d(TAG, "onLoadMore: " + pageIndex);
                getDatas(pageIndex);
            }
        });
    }

    @Override
    protected void initData() {
        tv_title_bar_title.setText("关注");
        pageIndex = 0;
        getDatas(0);
    }

    private void getDatas(final int tempPageIndex) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userphone", MySelfInfo.getInstance().getId());
            jo.put("isTest", 0);
            // Pages count from 0 with pageSize 10, and the same 10 decides below whether more
            // pages exist.
            jo.put("pageIndex", tempPageIndex);
            jo.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.get()
                .url(OKhttpHelper.VIEW_FEN)
                .addParams("data", jo.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Undoes the increment from onLoadMore so that the next scroll asks for
                        // the same page again. For example, pageIndex goes from 2 to 3 for the
                        // request and back to 2 on failure. Page 0 is never decremented, so the
                        // index cannot go negative.
                        if (tempPageIndex > 0) {
                            pageIndex--;
                        }
                        ToastUtil.showNormalShortToast(ViewerActivity.this, "网络错误");
                        // Both loading indicators are cleared so that the user can try again.
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 200) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                JSONArray userList = result.getJSONArray("userList");
                                Type listType = new TypeToken<ArrayList<FenSiBean>>() {
                                }.getType();
                                ArrayList<FenSiBean> pageList = new Gson().fromJson(userList.toString(), listType);
                                // Page 0 replaces the list; later pages append to it.
                                if (tempPageIndex == 0) {
                                    viewerList.clear();
                                }
                                viewerList.addAll(pageList);
                                // 不足一页说明没有更多了
                                mLoadMoreListView.setHaveMoreData(pageList.size() >= 10);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs for every reply, including a non-200 code or a parse failure,
                        // both of which leave viewerList unchanged.
                        if (viewerList.size() == 0) {
                            tv_empty.setVisibility(View.VISIBLE);
                            mLoadMoreListView.setVisibility(View.GONE);
                        } else {
                            tv_empty.setVisibility(View.GONE);
                            mLoadMoreListView.setVisibility(View.VISIBLE);
                        }
                        viewerAdapter.notifyDataSetChanged();
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                    }
                });
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
