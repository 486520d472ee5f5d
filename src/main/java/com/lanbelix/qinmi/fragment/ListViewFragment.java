/*
 * Shows a paged list of one user's recorded videos inside a header view pager, loading ten records
 * per request from the server. Each fetched page is appended to a list shared with the adapter.
 * Tapping a row opens its video URL in a player, and the adapter's delete button asks for
 * confirmation before sending a delete request and removing the row. pageIndex holds the last page
 * requested. It is advanced by load-more and moved back one when a request fails on the network.
 * The arguments "uid" and "is_Host" must be set before the view is created.
 */
package com.lanbelix.qinmi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.activity.PlayVideoActivity;
import com.lanbelix.qinmi.adapters.HuiFangAdapter;
import com.lanbelix.qinmi.model.HuiFangBean;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.CommonUtils;
import com.lanbelix.qinmi.utils.DialogBuilder;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.lanbelix.qinmi.views.LoadMoreListView;
import com.lanbelix.qinmi.views.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewFragment extends HeaderViewPagerFragment {

    private LoadMoreListView listView;
    /**
     * The adapter is built on this same list instance, so every add or remove here must be
     * followed by notifyDataSetChanged for the rows to update.
     */
    private ArrayList<HuiFangBean.RecordListBean> list = new ArrayList<>();
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    /**
     * The zero-based index of the last page requested. It starts at 0 because onViewCreated asks
     * for page 0 directly.
     */
    private int pageIndex = 0;
    private String uid;
    private boolean is_Host;
    HuiFangAdapter huiFangAdapter;
    DialogBuilder.Builder builder;

    /**
     * No arguments are set here. The caller must supply "uid" and "is_Host" through setArguments
     * before the view is created, because onCreateView reads them from getArguments().
     */
    public static ListViewFragment newInstance() {
        return new ListViewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (LoadMoreListView) view.findViewById(R.id.load_more_list);

        Bundle arguments = getArguments();
        uid = arguments.getString("uid");
        is_Host = arguments.getBoolean("is_Host");
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) view.findViewById(R.id.refresh_and_load_more);
        // is_Host is passed on to the adapter together with the shared list.
        huiFangAdapter = new HuiFangAdapter(list,100,is_Host);
        // The adapter reports the pid of the row whose button was pressed, and the fragment
        // confirms before deleting.
        huiFangAdapter.setCallBack(new HuiFangAdapter.ButtonCallBack() {
            @Override
            public void clickOk(int pid) {
                showDel(pid);
            }
        });
        listView.setAdapter(huiFangAdapter);
        return view;
    }

    private void showDel(final int pid) {
        // Only the confirm button deletes. Cancel closes the dialog and does nothing else.
        showMutiDialog("您要删除这条精彩内容吗？", new DialogBuilder.ClickCallbak() {
            @Override
            public void onConfirm() {
                delVideo(pid);
            }

            @Override
            public void onCancle() {

            }
        });
    }
    public void showMutiDialog(String content,DialogBuilder.ClickCallbak callbak) {
        // The builder is created once and reused. Each call resets the buttons and content and
        // then creates and shows a new dialog.
        if(null == builder){
            builder = new DialogBuilder.Builder(getActivity());
        }
        builder.setMutilBtn("确定","取消",callbak);
        builder.setDialogContent(content);
        builder.create().show();
    }

    public void delVideo(final int pid) {
        JSONObject req = new JSONObject();
        try {
            // The delete request body is {"pid": pid}, sent as the "data" query parameter.
            req.put("pid",pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .get()
                .url(OKhttpHelper.DELPLAYBACK)
                .addParams("data",req.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "网络错误");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only code 200 changes the list. Other codes remove nothing and show
                            // no message.
                            if(code == 200){

                                CommonUtils.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Entries whose pid matches are removed and the adapter is
                                        // refreshed. The success toast is shown after the loop
                                        // whether or not any entry matched.
                                        for (int i = 0; i < list.size(); i++) {
                                            if(list.get(i).getPid() == pid){
                                                list.remove(i);
                                                huiFangAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        ToastUtil.showNormalShortToast(QinMiApplication.getContext(),"删除成功");
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page 0 is requested immediately. Later pages come only from the load-more listener
        // below.
        getdata(0, uid);
        // The wrapper and the list are given references to each other before the listeners are
        // attached.
        mRefreshAndLoadMoreView.setLoadMoreListView(listView);

        listView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh only hides the spinner. It does not reload the list or reset
                // pageIndex.
                mRefreshAndLoadMoreView.setRefreshing(false);
            }
        });
        //设置加载更多监听器

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The field is advanced before the request. For example, after the initial page 0,
                // the first load-more asks for page 1 and the next asks for page 2.
                pageIndex += 1;
                Log.d("wulafu", "onLoadMore: ======================" + pageIndex);
                getdata(pageIndex, uid);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("wulafu", "onItemClick: -------------------------------------");

                Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                // position indexes straight into the shared list, and that item's url is passed
                // under the key "url".
                intent.putExtra("url", list.get(position).getUrl());
                startActivity(intent);
            }
        });
    }

    /**
     * The parameter pageIndex shadows the field of the same name. The request body is {"uid": uid,
     * "pageSize": 10, "pageIndex": n}.
     */
    private void getdata(int pageIndex, String uid) {
        JSONObject req = new JSONObject();

        try {
            req.put("uid", uid);
            req.put("pageSize", 10);
            req.put("pageIndex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .get()
                .url(OKhttpHelper.QUERY_VIDEO)
                .addParams("data", req.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        //这一页没有加载到，下次加载更多时重新加载
                        ListViewFragment.this.pageIndex = pageIndex - 1;
                        // The callback captures the parameter, not the field. If page 2 fails, the
                        // field becomes 1, so the next load-more requests page 2 again. If the
                        // first page fails, the field becomes -1 and the next load-more requests
                        // page 0. onLoadComplete then ends the loading state.
                        listView.onLoadComplete();
                        ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "网络错误");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("wulafu", "onResponse: ---000000000000000000---" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                HuiFangBean huiFangBean = new Gson().fromJson(result.toString(), HuiFangBean.class);

                                // Records are appended to the shared list here, and the adapter is
                                // only told about them later, in the runnable posted below.
                                list.addAll(huiFangBean.getRecordList());
                                // A short page marks the end of the data. For example, 7 records
                                // gives setHaveMoreData(false). Exactly 10 gives true, even if the
                                // next request later returns nothing.
                                if (huiFangBean.getRecordList().size()<10) {

                                    Log.d("wulafu", "onResponse: ==-=-=---------------=-=-<");

                                    CommonUtils.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.setHaveMoreData(false);
                                        }
                                    });
                                } else {
                                    Log.d("wulafu", "onResponse: ==-=-=---------------=-=-？");


                                    CommonUtils.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.setHaveMoreData(true);
                                        }
                                    });

                                }
                                CommonUtils.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // notifyDataSetChanged and onLoadComplete run only when
                                        // the adapter exists, and only after a code-200 response.
                                        if (huiFangAdapter != null) {
                                            huiFangAdapter.notifyDataSetChanged();
                                            listView.onLoadComplete();
                                        }
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure also ends the loading state. Unlike onError, it
                            // leaves pageIndex where it is.
                            listView.onLoadComplete();
                        }
                    }
                });

    }

    @Override
    public View getScrollableView() {
        return listView;
    }
}
