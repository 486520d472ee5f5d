/*
 * Searches other users by name as the user types, lists the matches, and opens a profile screen
 * when one is tapped. Each text change either empties the list (for empty text) or calls loadData.
 * loadData clears the list and sends a GET request through getDatas. The response replaces
 * fenSiList, the list shared with SearchAdapter, only if its query still equals the text held in
 * the name field. Paging and pull-to-refresh are wired up, but load-more is switched off and
 * refresh only stops the spinner.
 */
package com.lanbelix.qinmi.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.adapters.SearchAdapter;
import com.lanbelix.qinmi.model.FenSiBean;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.CommonUtils;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.lanbelix.qinmi.views.LoadMoreListView;
import com.lanbelix.qinmi.views.RefreshAndLoadMoreView;
import com.lanbelix.qinmi.views.SearchBarLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    private SearchBarLayout searchBarlayout;
    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private SearchAdapter viewerAdapter;
    /**
     * Never changed in this class, so it stays 0 and every loadData call starts from an empty
     * list.
     */
    private int pageIndex = 0;
    /**
     * Latest search text; getDatas compares each response's own query against it to drop replies
     * for text that has since changed.
     */
    private String name;

    /**
     * Backing list handed to SearchAdapter in initView, so the list view updates by clearing or
     * refilling this list and then calling notifyDataSetChanged.
     */
    ArrayList<FenSiBean> fenSiList = new ArrayList<FenSiBean>();

    @Override
    protected int getLyoutResID() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        searchBarlayout = (SearchBarLayout) findViewById(R.id.searchBarlayout);
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_and_load_more);
        viewerAdapter = new SearchAdapter(fenSiList);
        mLoadMoreListView.setAdapter(viewerAdapter);
    }

    @Override
    protected void initListener() {
        searchBarlayout.getEditor().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A request is sent on every change, so typing "abc" sends queries for "a", "ab"
                // and "abc"; only the reply matching the final text is shown.
                name = s.toString();

                // Empty text sends no request and just empties the visible results.
                if (TextUtils.isEmpty(name)){
                    if(viewerAdapter!=null){
                        fenSiList.clear();
                        viewerAdapter.notifyDataSetChanged();
                    }
                } else {
                    loadData(pageIndex, name);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchBarlayout.getEditor().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String content = v.getText().toString();

                if (TextUtils.isEmpty(content)) {
                    //请输入内容进行搜索
                    ToastUtil.showNormalShortToast(getApplicationContext(), "内容为空");
                }
                // Returns true in every case, consuming the editor action; for non-empty text
                // nothing extra happens because searching already runs on each text change.
                return true;
            }
        });

        searchBarlayout.setCancelSearchLayout(new SearchBarLayout.OnCancelSearchLayout() {
            @Override
            public void OnCancel() {
                //取消
                finish();
                filter("");
            }
        });
    }

    private void filter(String key) {

    }

    @Override
    protected void initData() {
        // Results arrive in one page, so the load-more footer is turned off before the two views
        // are linked to each other.
        mLoadMoreListView.setHaveMoreData(false);
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);

        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes fenSiList directly, the same list the adapter shows; is_Host
                // false marks the opened profile as another user's.
                Intent intent = new Intent(getApplicationContext(), MySelfActivity.class);
                intent.putExtra("headImage", fenSiList.get(position).getHeadimagepath());
                intent.putExtra("uid", fenSiList.get(position).getUserphone());
                intent.putExtra("username", fenSiList.get(position).getUsername());
                intent.putExtra("sex", fenSiList.get(position).getSex());
                intent.putExtra("lv", fenSiList.get(position).getGrade());
                intent.putExtra("qinmiId", fenSiList.get(position).getQinmiId());
                intent.putExtra("is_Host", false);
                startActivity(intent);
            }
        });

        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads nothing; it only stops the spinner.
                mRefreshAndLoadMoreView.setRefreshing(false);
            }
        });
    }

    @Override
    protected void processClick(View v) {

    }

    private void loadData(int pageIndex, String name) {
        // A zero page index clears old results before the request, so stale rows vanish while the
        // new query is in flight.
        if (pageIndex == 0) {
            fenSiList.clear();
            viewerAdapter.notifyDataSetChanged();
        }
        getDatas(pageIndex, name);
    }

    private void getDatas(int pageIndex, final String name) {
        // The request carries a JSON object with the search text and the current user's id, sent
        // as the single "data" parameter.
        JSONObject jo = new JSONObject();
        try {
            jo.put("username", name);
            jo.put("userphone", MySelfInfo.getInstance().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.get().url(OKhttpHelper.SEARCH).addParams("data", jo.toString()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNormalShortToast(getApplicationContext(), "网络错误");
            }

            @Override
            public void onResponse(String response) {
                Log.d("search_log", "onResponse: ===================" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    // 只显示当前输入的结果，先到的旧结果丢弃
                    if (code == 200 && name.equals(SearchActivity.this.name)) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                        JSONArray array = jsonObject1.getJSONArray("userList");

                        Type listType = new TypeToken<ArrayList<FenSiBean>>() {
                        }.getType();
                        // The TypeToken keeps the generic ArrayList<FenSiBean> type so Gson maps
                        // each userList element to a FenSiBean, which a plain class literal could
                        // not express.
                        ArrayList<FenSiBean> feList = new Gson().fromJson(array.toString(), listType);
                        Log.d("search_log", "onResponse: ======================" + feList.size());
                        // Replaces rather than appends, so results from earlier queries never mix
                        // in.
                        fenSiList.clear();
                        fenSiList.addAll(feList);
                        Log.d("search_log", "onResponse: ==-=-=---------------=-=-");
                        mLoadMoreListView.setVisibility(View.VISIBLE);

                        // The footer state and adapter refresh are posted through
                        // CommonUtils.runOnUIThread so those views are touched on the UI thread.
                        CommonUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadMoreListView.setHaveMoreData(false);
                            }
                        });
                        Log.d("search_log", "onResponse: --------------" + fenSiList.size());
                        CommonUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (viewerAdapter != null) {
                                    viewerAdapter.notifyDataSetChanged();
                                    mRefreshAndLoadMoreView.setRefreshing(false);
                                    mLoadMoreListView.onLoadComplete();
                                }
                            }
                        });
                        Log.d("search_log", "onResponse: =======================" + response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
