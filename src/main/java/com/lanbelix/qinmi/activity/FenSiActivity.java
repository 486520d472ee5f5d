/*
 * Paged list of the current user's followers with multi-select. Pages of 10 are fetched by GET
 * from OKhttpHelper.VIEW_FEN and appended to fenSiList, which backs the adapter. Scrolling to the
 * end increments pageIndex and loads the next page, and a failed load rolls the index back. The
 * adapter reports each toggle through ButtonCallBack, which keeps the selected ids in ids. The
 * confirm button returns those ids joined by commas as the "ids" result extra and then closes the
 * screen.
 */
package com.lanbelix.qinmi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.adapters.FenSiAdapter;
import com.lanbelix.qinmi.model.FenSiBean;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.CommonUtils;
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

/***
 * 粉丝
 *
 */

public class FenSiActivity extends BaseActivity {
    TextView tv_title_bar_title;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private LoadMoreListView mLoadMoreListView;
    private FenSiAdapter fenSiAdapter;
    private TextView register_text_confirm;
    private TextView tv_empty;
    /**
     * Selected follower ids in click order. The adapter callback adds or removes entries, and the
     * confirm result is built from this list alone.
     */
    private ArrayList<String> ids = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        ids.clear();
    }

    @Override
    protected int getLyoutResID() {

        return R.layout.activity_fensi;
    }

    @Override
    protected void initView() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        register_text_confirm = (TextView) findViewById(R.id.register_text_confirm);
        register_text_confirm.setText("确认");
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_and_load_more);
        // Set the Color Scheme by setting the color resources
        mRefreshAndLoadMoreView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The adapter receives the fenSiList instance itself. fenSiList is declared further down,
        // but as a field initializer it is already set here. Rows change through clear and addAll
        // on that list followed by notifyDataSetChanged.
        fenSiAdapter = new FenSiAdapter(fenSiList);
        fenSiAdapter.setCallBack(new FenSiAdapter.ButtonCallBack() {
            @Override
            public void clickOk(String id, boolean isFlag) {
                // isFlag true takes the id out of the selection and false adds it. List.remove
                // drops only the first match and add does not skip duplicates, so ids stays
                // accurate only while the flag reflects whether the id is already in it.
                if (isFlag) {
                    ids.remove(id);
                    Log.d("tracer", "clickOk: -----" + ids.size());
                } else {
                    ids.add(id);
                    Log.d("tracer", "clickOk: -----" + ids.size());
                }
            }
        });
        mLoadMoreListView.setAdapter(fenSiAdapter);

    }

    @Override
    protected void initListener() {
        register_text_confirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_title_bar_title.setText("粉丝");
        // The first page is index 0, which also clears any rows already loaded.
        loadData(0);
        // Link the refresh view and the list view
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        // Set Refresh Listener
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh only hides the spinner; it does not reload the list.
                mRefreshAndLoadMoreView.setRefreshing(false);
            }
        });
        // Set Load More Listener
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request is made; onError in getDatas undoes the increment
                // if that page fails.
                pageIndex++;
                Log.d("tracer", "onLoadMore: ======================" + pageIndex);
                loadData(pageIndex);
            }
        });
        // Set List Item Click Listener
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    ArrayList<FenSiBean> fenSiList = new ArrayList<>();
    private int pageIndex = 0;
    private StringBuffer sb = new StringBuffer();

    private void loadData(int pageIndex) {
        // Page 0 means a fresh load, so old rows are dropped before the request; higher pages
        // append to the existing rows.
        if (pageIndex == 0) {
            fenSiList.clear();
            Log.d("tracer", "loadData: -------fff---------" + fenSiList.size());
        }
        getDatas(pageIndex);
    }

    private void getDatas(final int tempPageIndex) {
        JSONObject jo = new JSONObject();
        try {
            // pageSize is fixed at 10, and onResponse uses the same number to decide whether more
            // pages exist.
            jo.put("userphone", MySelfInfo.getInstance().getId());
            jo.put("isTest", 1);
            jo.put("pageIndex", tempPageIndex);
            jo.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.get().
                url(OKhttpHelper.VIEW_FEN).addParams("data", jo.toString()).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Undoes the increment from onLoadMore so the next load-more retries the
                        // same page. For example, pageIndex goes from 2 to 3 on scroll and back to
                        // 2 on failure. Page 0 is never decremented.
                        if (tempPageIndex > 0) {
                            pageIndex--;
                        }
                        // Both indicators are reset so the user can pull or scroll again.
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        ToastUtil.showNormalShortToast(FenSiActivity.this, "网络错误");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            //解析用户粉丝列表数据
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only code 200 updates anything. The rows come from result.userList
                            // and are mapped to FenSiBean by Gson.
                            if (code == 200) {
                                //Json array数组
                                JSONArray userList = jsonObject.getJSONObject("result").getJSONArray("userList");

                                //将json数组转换成arraylist集合
                                Type listType = new TypeToken<ArrayList<FenSiBean>>() {
                                }.getType();
                                ArrayList<FenSiBean> feList = new Gson().fromJson(userList.toString(), listType);

                                Log.d("tracer", "onResponse: ======================" + feList.size());
                                fenSiList.addAll(feList);
                                //当没有人关注时 显示无人关注界面 有人关注 显示关注界面
                                if (fenSiList.size() == 0) {
                                    tv_empty.setVisibility(View.VISIBLE);
                                    mLoadMoreListView.setVisibility(View.GONE);
                                } else {
                                    Log.d("tracer", "onResponse: ==-=-=---------------=-=-");
                                    tv_empty.setVisibility(View.GONE);
                                    mLoadMoreListView.setVisibility(View.VISIBLE);

                                    //判断是否已经到底了
                                    if (feList.size() < 10) {
                                        Log.d("tracer", "onResponse: ==-=-=---------------=-=-<");
                                        CommonUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLoadMoreListView.setHaveMoreData(false);
                                            }
                                        });
                                    } else {
                                        Log.d("tracer", "onResponse: ==-=-=---------------=-=-？");
                                        CommonUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLoadMoreListView.setHaveMoreData(true);
                                            }
                                        });
                                    }
                                    Log.d("tracer", "onResponse: --------------" + fenSiList.size());
                                    // View updates are posted through CommonUtils.runOnUIThread.
                                    // The adapter is notified before the refresh and load-more
                                    // indicators are cleared.
                                    CommonUtils.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (fenSiAdapter != null) {
                                                fenSiAdapter.notifyDataSetChanged();
                                                mRefreshAndLoadMoreView.setRefreshing(false);
                                                mLoadMoreListView.onLoadComplete();
                                            }
                                        }
                                    });
                                    Log.d("tracer", "onResponse: =======================" + response);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.register_text_confirm:
                Intent intent = new Intent();
                // Each id is followed by a comma, so on the first confirm ids ["a","b"] gives
                // "a,b," and an empty selection gives "".
                for (String str : ids) {
                    sb.append(str).append(",");
                }
                // Result code 0 is the value of Activity.RESULT_CANCELED; the selection travels
                // only in the "ids" extra.
                intent.putExtra("ids", sb.toString());
                setResult(0, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
