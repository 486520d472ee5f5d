/*
 * Shows one user's message board as a paged list, lets the owner delete entries after confirming,
 * and reloads when a matching message event arrives. onCreate registers with EventBus and
 * onDestroy unregisters. onCreateView reads uid and is_Host from the arguments and binds
 * CommentAdapter to the shared list. onViewCreated requests page 0 and wires load-more. getdata
 * and delMessage both change that same list from server responses and then call
 * notifyDataSetChanged, so the adapter renders whatever list holds; pageIndex is reset to 0 by the
 * first load and by a matching MessageEvent.
 */
package com.lanbelix.qinmi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.adapters.CommentAdapter;
import com.lanbelix.qinmi.model.MessageBean;
import com.lanbelix.qinmi.model.MessageEvent;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.DialogBuilder;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.lanbelix.qinmi.views.LoadMoreListView;
import com.lanbelix.qinmi.views.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人空间的互动区：留言板
 */
public class ListViewFragment_2 extends HeaderViewPagerFragment {
    private static final String TAG = "ListViewFragment_2";

    private LoadMoreListView listView;
    /**
     * Backing data for commentAdapter, which is built with this same instance, so rows added or
     * removed here show up after notifyDataSetChanged.
     */
    private ArrayList<MessageBean.RecordListBean> list = new ArrayList<>();
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    /**
     * Zero-based index of the last requested page; onLoadMore increments it before requesting, so
     * the second page sent is 1.
     */
    private int pageIndex = 0;
    private String uid;
    private boolean is_Host;
    CommentAdapter commentAdapter;
    /**
     * Created on first use by showMutiDialog and reused for every later dialog.
     */
    DialogBuilder.Builder builder;

    public static ListViewFragment_2 newInstance() {
        return new ListViewFragment_2();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 发表留言后 MySelfActivity 会发 MessageEvent
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (LoadMoreListView) view.findViewById(R.id.load_more_list);

        Bundle arguments = getArguments();
        // getArguments() must be non-null here and carry uid and is_Host; a missing uid leaves the
        // field null, and then onEventMainThread ignores every event.
        uid = arguments.getString("uid");
        is_Host = arguments.getBoolean("is_Host");
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) view.findViewById(R.id.refresh_and_load_more);
        commentAdapter = new CommentAdapter(list, 100, is_Host);
        // clickOk receives a message's mid and routes it to the confirmation dialog rather than
        // deleting at once.
        commentAdapter.setCallBack(new CommentAdapter.ButtonCallBack() {
            @Override
            public void clickOk(int mid) {
                showDel(mid);
            }
        });
        listView.setAdapter(commentAdapter);
        return view;
    }

    /**
     * Only the confirm button leads to delMessage; cancel does nothing.
     */
    private void showDel(final int mid) {
        showMutiDialog("确定删除这条留言吗？", new DialogBuilder.ClickCallbak() {
            @Override
            public void onConfirm() {
                delMessage(mid);
            }

            @Override
            public void onCancle() {

            }
        });
    }

    /**
     * Replaces the builder's buttons, callback and text before each create(), so every call shows
     * a fresh dialog with the current content.
     */
    public void showMutiDialog(String content, DialogBuilder.ClickCallbak callbak) {
        if (null == builder) {
            builder = new DialogBuilder.Builder(getActivity());
        }
        builder.setMutilBtn("确定", "取消", callbak);
        builder.setDialogContent(content);
        builder.create().show();
    }

    /**
     * Sends {"mid": mid} as the data query parameter. On code 200 it removes the first list entry
     * whose mid matches, refreshes the adapter and shows a toast; any other code, an unparseable
     * body or a network error leaves the list untouched and shows nothing.
     */
    public void delMessage(final int mid) {
        JSONObject req = new JSONObject();
        try {
            req.put("mid", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .get()
                .url(OKhttpHelper.DELMESSAGEBOARD)
                .addParams("data", req.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getMid() == mid) {
                                        list.remove(i);
                                        break;
                                    }
                                }
                                commentAdapter.notifyDataSetChanged();
                                ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "删除成功");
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
        // Resetting here makes a recreated view start again from page 0, matching the getdata(0,
        // ...) call that replaces the list.
        pageIndex = 0;
        getdata(0, uid);
        mRefreshAndLoadMoreView.setLoadMoreListView(listView);
        listView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        // The pull gesture only clears the spinner; it sends no request.
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshAndLoadMoreView.setRefreshing(false);
            }
        });
        //设置加载更多监听器
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: after pages 0 and 1 have loaded, the next load-more asks for page 2.
                pageIndex += 1;
                Log.d(TAG, "onLoadMore: " + pageIndex);
                getdata(pageIndex, uid);
            }
        });
    }

    /**
     * Requests one page of 10 rows for uid. Page 0 replaces the list and any other page appends,
     * so reloading page 0 does not duplicate earlier rows. A 200 code with a result object is
     * mapped by Gson to MessageBean; otherwise the list stays as it was.
     */
    private void getdata(final int tempPageIndex, String uid) {
        JSONObject req = new JSONObject();
        try {
            req.put("uid", uid);
            req.put("pageIndex", tempPageIndex);
            req.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .get()
                .url(OKhttpHelper.QUERY_MESSAGE)
                .addParams("data", req.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Only ends the load-more state; the list and pageIndex keep their values.
                        if (listView != null) {
                            listView.onLoadComplete();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                MessageBean messageBean = new Gson().fromJson(result.toString(), MessageBean.class);
                                if (tempPageIndex == 0) {
                                    list.clear();
                                }
                                // recordList is null when the result has no list; then nothing is
                                // added and setHaveMoreData gets false. Example: 10 rows keep
                                // load-more enabled, 7 rows stop it.
                                if (messageBean.getRecordList() != null) {
                                    list.addAll(messageBean.getRecordList());
                                }
                                // 不足一页说明没有更多了
                                listView.setHaveMoreData(messageBean.getRecordList() != null
                                        && messageBean.getRecordList().size() >= 10);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for non-200 codes and parse errors as well, so the footer is
                        // released in those cases too.
                        if (commentAdapter != null) {
                            commentAdapter.notifyDataSetChanged();
                            listView.onLoadComplete();
                        }
                    }
                });
    }

    /**
     * 收到留言事件，刷新第一页
     */
    public void onEventMainThread(MessageEvent event) {
        // Only events for the uid shown here reload. EventBus calls this method on the main thread
        // because of its onEventMainThread name, and the reload goes through getdata's page-0
        // path, which replaces the list.
        if (event != null && uid != null && uid.equals(event.getUid())) {
            pageIndex = 0;
            getdata(0, uid);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View getScrollableView() {
        return listView;
    }
}
