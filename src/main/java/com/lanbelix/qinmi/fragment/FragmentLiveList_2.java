/*
 * Shows a paged, pull-to-refresh list of live rooms and decides what happens when the user taps
 * one. getLiveList fetches one page from the server and appends the decoded LiveInfoJson records
 * to liveList, which backs the adapter, while pageIndex holds the last page requested by
 * load-more. Tapping a row starts a background thread that asks OKhttpHelper for an access code,
 * then sends the room, that code and a status derived from the fee to the handler. The handler
 * fills CurLiveInfo and then starts LiveActivity or PayActivity_1, or shows a toast. The view is
 * inflated once and reused, and is_first limits the automatic first fetch to the first view
 * creation.
 */
package com.lanbelix.qinmi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.activity.LiveActivity;
import com.lanbelix.qinmi.activity.PayActivity_1;
import com.lanbelix.qinmi.adapters.LiveShowAdapter;
import com.lanbelix.qinmi.model.CurLiveInfo;
import com.lanbelix.qinmi.model.LiveInfoJson;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.LiveListViewHelper;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.presenters.viewinface.LiveListView;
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

public class FragmentLiveList_2 extends Fragment implements View.OnClickListener, LiveListView {

    private static final String TAG = "FragmentLiveList";
    private LiveListViewHelper mLiveListViewHelper;
    View view;
    /**
     * Backing list shared with the adapter: fetches append to it, while refresh and showFirstPage
     * clear it, so each change must be followed by notifyDataSetChanged for the list to match.
     */
    private ArrayList<LiveInfoJson> liveList = new ArrayList<>();
    private LoadMoreListView mLiveList;
    private TextView tv_empty;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private LiveShowAdapter adapter;
    /**
     * Zero-based page most recently requested by load-more; refresh resets it to 0 and a failed
     * request for a later page steps it back by one.
     */
    private int pageIndex = 0;
    /**
     * Counts onCreateView calls, so onViewCreated can tell the first creation (value 1) from later
     * ones, which reuse the cached view and its list.
     */
    private int is_first = 0;
    /**
     * Created with the no-argument constructor, so it runs messages on the thread that built the
     * fragment; the click thread posts here so toasts and activity starts happen on that thread
     * rather than the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the tapped room, arg1 the code returned by isPayAttention and arg2 the
            // fee status (1 for a positive fee, 0 for free, 2 for a negative fee).
            LiveInfoJson data = (LiveInfoJson)msg.obj;
            int code = msg.arg1;
            int status = msg.arg2;
            Log.d(TAG, "handleMessage: ---------" + status);
            // The worker thread may finish after the fragment has left its activity; without this
            // check the toasts and intents below would have no context.
            if (getActivity() == null) {
                // 查询返回前已离开页面
                return;
            }
            // Tapping a room hosted by the current user only shows a toast and never enters it.
            if (data.getHost().getUid().equals(MySelfInfo.getInstance().getId())) {
                Toast.makeText(getActivity(), "这个房间不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            if (data.getLock() == 1) {
                ToastUtil.showNormalShortToast(getActivity(), "主播已加锁");
                return;
            }

            // Room details are copied into the static CurLiveInfo before the code is examined, so
            // they are set even when the outcome is only a toast.
            MySelfInfo.getInstance().setIdStatus(0);
            CurLiveInfo.setHostID(data.getHost().getUid());
            CurLiveInfo.setHostName(data.getHost().getUsername());
            CurLiveInfo.setLid(data.getLid());
            CurLiveInfo.setHostAvator(data.getHost().getAvatar());
            CurLiveInfo.setRoomNum(data.getAvRoomId());
            // Stores one more than the server's count, for example a watchCount of 12 is stored as
            // 13.
            CurLiveInfo.setMembers(data.getWatchCount() +1);
            CurLiveInfo.setAdmires(data.getAdmireCount());
            CurLiveInfo.setAddress(data.getLbs().getAddress());

            // Status 1 is a room with a positive fee: codes 100 and 700 open LiveActivity with
            // viewStatus true, 400 and 600 open it with false, 300 and 500 open the payment screen
            // with the cover and fee, and 200 only shows a toast.
            if (status == 1) {
                switch (code){
                    case 100:
                        Intent intent = new Intent(getActivity(), LiveActivity.class);
                        intent.putExtra("id_status", 0);
                        intent.putExtra("viewStatus", true);
                        startActivity(intent);
                        break;
                    case 200:
                        ToastUtil.showNormalShortToast(getContext(), "房间被锁定");
                        break;
                    case 300:
                        // Codes 300 and 500 differ only in the viewStatus flag handed to the
                        // payment screen.
                        Intent intent1 = new Intent(getContext(), PayActivity_1.class);
                        intent1.putExtra("viewStatus", true);
                        intent1.putExtra("imageUrl", data.getCover());
                        intent1.putExtra("fee", data.getFee());
                        intent1.putExtra("id_status", 0);
                        startActivity(intent1);
                        break;
                    case 400:
                        Intent intent2 = new Intent(getActivity(), LiveActivity.class);
                        intent2.putExtra("id_status", 0);
                        intent2.putExtra("viewStatus", false);
                        startActivity(intent2);
                        break;
                    case 500:
                        Intent intent3 = new Intent(getContext(), PayActivity_1.class);
                        intent3.putExtra("viewStatus", false);
                        intent3.putExtra("imageUrl", data.getCover());
                        intent3.putExtra("fee", data.getFee());
                        intent3.putExtra("id_status", 0);
                        startActivity(intent3);
                        break;
                    case 600:
                        Intent intentx = new Intent(getActivity(), LiveActivity.class);
                        intentx.putExtra("id_status", 0);
                        intentx.putExtra("viewStatus", false);
                        startActivity(intentx);
                        break;
                    case 700:
                        Intent intent4 = new Intent(getActivity(), LiveActivity.class);
                        intent4.putExtra("id_status", 0);
                        intent4.putExtra("viewStatus", true);
                        startActivity(intent4);
                        break;
                }
            } else if (status == 2) {
                switch (code){
                    case 100:
                        Intent intent = new Intent(getActivity(), LiveActivity.class);
                        intent.putExtra("id_status", 0);
                        intent.putExtra("viewStatus", true);
                        startActivity(intent);
                        break;
                    case 200:
                        ToastUtil.showNormalShortToast(getContext(), "主播未邀请您进入");
                        break;
                    case 300:
                        ToastUtil.showNormalShortToast(getContext(), "主播未邀请您进入");
                        break;
                    case 400:
                        Intent intent2 = new Intent(getActivity(), LiveActivity.class);
                        intent2.putExtra("id_status", 0);
                        intent2.putExtra("viewStatus", false);
                        startActivity(intent2);
                        break;
                    case 500:
                        ToastUtil.showNormalShortToast(getContext(), "主播未邀请您进入");
                        break;
                    case 600:
                        Intent intentx = new Intent(getActivity(), LiveActivity.class);
                        intentx.putExtra("id_status", 0);
                        intentx.putExtra("viewStatus", false);
                        startActivity(intentx);
                        break;
                    case 700:
                        Intent intent4 = new Intent(getActivity(), LiveActivity.class);
                        intent4.putExtra("id_status", 0);
                        intent4.putExtra("viewStatus", true);
                        startActivity(intent4);
                        break;

                }
            } else {
                switch (code){
                    case 100:
                        Intent intent = new Intent(getActivity(), LiveActivity.class);
                        intent.putExtra("id_status", 0);
                        intent.putExtra("viewStatus", true);
                        startActivity(intent);
                        break;
                    case 200:
                        ToastUtil.showNormalShortToast(getContext(), "房间被锁定");
                        break;
                    case 300:
                        ToastUtil.showNormalShortToast(getContext(), "房间被锁定");
                        break;
                    case 400:
                        Intent intent2 = new Intent(getActivity(), LiveActivity.class);
                        intent2.putExtra("id_status", 0);
                        intent2.putExtra("viewStatus", false);
                        startActivity(intent2);
                        break;
                    case 600:
                        Intent intentx = new Intent(getActivity(), LiveActivity.class);
                        intentx.putExtra("id_status", 0);
                        intentx.putExtra("viewStatus", false);
                        startActivity(intentx);
                        break;
                    case 700:
                        Intent intent4 = new Intent(getActivity(), LiveActivity.class);
                        intent4.putExtra("id_status", 0);
                        intent4.putExtra("viewStatus", true);
                        startActivity(intent4);
                        break;
                }
            }
        }
    };;
    ArrayList<LiveInfoJson> liveInfoJsons = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Incremented before the cached view is checked, so it counts every view creation,
        // including those that reuse the view.
        is_first++;
        // The view is inflated and wired to the adapter only once; later calls return the same
        // view with its list and scroll state.
        if (view == null) {
            view = inflater.inflate(R.layout.liveframent_layout, container, false);
            mLiveList = (LoadMoreListView) view.findViewById(R.id.load_more_list);
            tv_empty = (TextView) view.findViewById(R.id.tv_empty);
            mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.refresh_and_load_more);
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            adapter = new LiveShowAdapter(getActivity(),R.layout.item_liveshow,liveList);
            mLiveList.setAdapter(adapter);
        }
        // A View can have only one parent, and returning a view still attached to an old container
        // makes the framework throw when it adds it again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first view creation loads page 0 automatically; a reused view keeps its
        // existing rows.
        if (is_first == 1) {
            liveList.clear();
            getLiveList(0, 10, "0", MySelfInfo.getInstance().getId());
        }

        // Links the refresh layout and the list both ways so each can read the other's refreshing
        // and loading state.
        mSwipeRefreshLayout.setLoadMoreListView(mLiveList);
        mLiveList.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh drops all rows and resets pageIndex, so the next load-more asks for page
                // 1 again.
                liveList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 0;
                getLiveList(0,10,"0", MySelfInfo.getInstance().getId());
            }
        });

        mLiveList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances to the next page before the request; onError steps it back if that
                // request fails.
                pageIndex += 1;
                Log.d("devuser", "onLoadMore: ======================" + pageIndex);
                getLiveList(pageIndex, 10,"0", MySelfInfo.getInstance().getId());
            }
        });

        mLiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 进入直播房间

                final LiveInfoJson data = liveList.get(i);
                // isPayAttention is called synchronously from run(), so it is kept off the main
                // thread and its result is delivered through the handler.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();

                        Message message = Message.obtain();
                        message.obj = data;
                        // Maps the fee to a status: fee 5 gives 1, fee 0 gives 0, and fee -1 gives
                        // 2.
                        int status = data.getFee() > 0 ? 1 : (data.getFee() == 0 ?0:2);
                        int code = OKhttpHelper.getInstance().isPayAttention(getActivity(), data.getHost().getUid(), MySelfInfo.getInstance().getId(), data.getLid() + "", status + "", data.getLock());
                        Log.d(TAG, "run() called with: ()()" + code + "()()" + status);
                        message.arg1 = code;
                        message.arg2 = status;
                        handler.sendMessage(message);
                    }
                }.start();

            }
        });

    }

    /**
     * The four fields are sent as a single JSON string in the "data" query parameter; callers
     * always pass a page size of 10, which the size check in onResponse relies on.
     */
    public void getLiveList(int page, int pagesize, String type, String uid){
        JSONObject jo = new JSONObject();
        try{
            jo.put("pageIndex", page);
            jo.put("pageSize", pagesize);
            jo.put("type", type);
            jo.put("uid", uid);
            OkHttpUtils.get().url(OKhttpHelper.GET_LIVELIST)
                    .addParams("data", jo.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "网络错误");
                            // Both spinners are stopped on failure, otherwise the list would stay
                            // in a refreshing or loading state.
                            mSwipeRefreshLayout.setRefreshing(false);
                            mLiveList.onLoadComplete();
                            // Undoes the load-more increment, for example pageIndex 3 becomes 2,
                            // so the next load-more asks for page 3 again; page 0 has nothing to
                            // undo.
                            if (page > 0) {
                                pageIndex--;
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i("devuser", "result11111: ----------" + response + "--");
                            try {
                                JSONObject object = new JSONObject(response);
                                int code = object.getInt("code");
                                // Only code 200 carries result.recordList; any other code goes to
                                // the branch that ends loading and may show the empty view.
                                if (code == 200) {

                                    JSONObject result = object.getJSONObject("result");
                                    JSONArray recordList = result.getJSONArray("recordList");
                                    // An anonymous TypeToken subclass keeps the generic element
                                    // type, so Gson builds LiveInfoJson objects instead of generic
                                    // maps.
                                    Type type = new TypeToken<ArrayList<LiveInfoJson>>() {
                                    }.getType();
                                    ArrayList<LiveInfoJson> liveInfoJsons = new Gson().fromJson(recordList.toString(), type);

                                    // Records are appended, so a page is added after the rows
                                    // already shown; refresh clears the list beforehand to avoid
                                    // duplicates.
                                    liveList.addAll(liveInfoJsons);
                                    // A short page marks the end of the data, for example 7
                                    // records on a page of 10 turns load-more off, while exactly
                                    // 10 leaves it on.
                                    if (liveInfoJsons.size() < 10) {
                                        Log.d("devuser", "onResponse: ==-=-=---------1111------=-=-<");
                                        CommonUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLiveList.setHaveMoreData(false);
                                            }
                                        });
                                    } else {
                                        Log.d("devuser", "onResponse: ==-=-=---------------=-=-？");
                                        CommonUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLiveList.setHaveMoreData(true);
                                            }
                                        });
                                    }
                                    CommonUtils.runOnUIThread(new Runnable() {
                                        public void run() {
                                            // Hides the empty view and shows the list again, since
                                            // an earlier empty first page may have swapped them.
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                                tv_empty.setVisibility(View.GONE);
                                                mLiveList.setVisibility(View.VISIBLE);
                                                mSwipeRefreshLayout.setRefreshing(false);
                                                mLiveList.onLoadComplete();
                                            }
                                        }
                                    });
                                } else {
                                    QinMiApplication.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSwipeRefreshLayout.setRefreshing(false);
                                            mLiveList.onLoadComplete();
                                            // 只有第一页没有数据时才显示EmptyView
                                            if (page == 0) {
                                                showFirstPage(null);
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A malformed response only stops the spinners; rows already in
                                // liveList stay as they are.
                                e.printStackTrace();
                                mSwipeRefreshLayout.setRefreshing(false);
                                mLiveList.onLoadComplete();
                            }
                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A non-null, non-empty result replaces every row and shows the list; null or an empty list
     * clears the rows and shows tv_empty instead.
     */
    public void showFirstPage(ArrayList<LiveInfoJson> result) {
        if (null != result && result.size() != 0) {
            tv_empty.setVisibility(View.GONE);
            mLiveList.setVisibility(View.VISIBLE);
            liveList.clear();
            if (null != result) {
                for (LiveInfoJson item : result) {
                    liveList.add(item);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            liveList.clear();
            adapter.notifyDataSetChanged();

            mLiveList.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
        }
    }
}
