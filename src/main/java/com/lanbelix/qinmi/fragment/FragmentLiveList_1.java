/*
 * Shows a paged list of live rooms that refreshes on swipe and loads more on scroll, and decides
 * on a tap whether the viewer may enter a room. getLiveList asks the server for pages of 10,
 * parses each reply with Gson and appends the entries to liveList, the list the adapter also
 * reads. It then sets the load-more flag and swaps between the list and the empty text. A tap
 * turns the room's fee into a pay type, asks OKhttpHelper for a status code on a background thread
 * and posts the item, code and type to handler. The handler fills CurLiveInfo and then starts
 * LiveActivity or PayActivity_1, or shows a toast; pageIndex is shared by refresh, load more and
 * the error rollback.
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

public class FragmentLiveList_1 extends Fragment implements View.OnClickListener, LiveListView {
    private static final String TAG = "FragmentLiveList";
    /**
     * Inflated layout, kept across onCreateView calls so the list, its adapter and its loaded rows
     * survive when the fragment's view is recreated.
     */
    private View view;
    private LoadMoreListView mLiveList;
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    private LiveShowAdapter adapter;
    private LiveListViewHelper mLiveListViewHelper;
    /**
     * Backing list handed to the adapter; each add or clear must be followed by
     * notifyDataSetChanged on the UI thread or the list view falls out of step with its data.
     */
    private ArrayList<LiveInfoJson> liveList = new ArrayList<>();
    private TextView tv_empty;
    /**
     * Bound to the looper of the thread that builds the fragment; receives the tapped LiveInfoJson
     * in obj, the server status code in arg1 and the pay type (0, 1 or 2) in arg2.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LiveInfoJson item = (LiveInfoJson) msg.obj;
            int  code = msg.arg1;
            int type = msg.arg2;
            Log.d(TAG, "handleMessage: ---------"+type);
            // The status query runs on a separate thread, so the reply can arrive after the
            // fragment has left its activity; returning here avoids starting an activity or toast
            // with no context.
            if (getActivity() == null) {
                //查询返回前已离开页面
                return;
            }
            // A room whose host uid equals the current user's id is refused with a toast before
            // the lock or code is looked at.
            if (item.getHost().getUid().equals(MySelfInfo.getInstance().getId())){
                //主播不能是自己
                Toast.makeText(getActivity(), "这个房间不存在", Toast.LENGTH_SHORT).show();
            }
            else {
                // A lock value of 1 rejects entry no matter what status code came back.
                int status = item.getLock();
                //状态为1时房间已加锁，不能进入
                if (status == 1) {
                    //房间被加锁
                    ToastUtil.showNormalShortToast(getActivity(),"主播已加锁");
                } else {
                    //这里面放置了数据。当跳转点击某一项直播的时候。会进行调用
                    MySelfInfo.getInstance().setIdStatus(0);
                    // CurLiveInfo is filled before the code is checked, so it holds this room even
                    // when the outcome is only a toast; members is one more than the listed watch
                    // count, e.g. 41 for 40.
                    CurLiveInfo.setHostID(item.getHost().getUid());
                    CurLiveInfo.setHostName(item.getHost().getUsername());
                    CurLiveInfo.setLid(item.getLid());
                    CurLiveInfo.setHostAvator(item.getHost().getAvatar());
                    CurLiveInfo.setRoomNum(item.getAvRoomId());
                    CurLiveInfo.setMembers(item.getWatchCount()+1);
                    CurLiveInfo.setAdmires(item.getAdmireCount());
                    CurLiveInfo.setAddress(item.getLbs().getAddress());
                    //根据收费类型和服务器返回的状态码决定进入直播间还是提示
                    //如果是1表示是收费房间
                    if (type == 1) {
                        // Pay type 1 (fee above zero): codes 100 and 700 open LiveActivity with
                        // viewStatus true, 400 and 600 with false. 300 and 500 open PayActivity_1
                        // with the cover and fee, with viewStatus true and false in that order.
                        // 200 shows a toast, and any other code does nothing.
                        switch (code) {
                            case 100:
                                Intent intent = new Intent(getActivity(),LiveActivity.class);
                                intent.putExtra("id_status", 0);
                                intent.putExtra("viewStatus", true);
                                startActivity(intent);
                                break;
                            case 200:
                                ToastUtil.showNormalShortToast(getContext(), "房间被锁定");
                                break;
                            case 300:
                                Intent intent1 = new Intent(getContext(), PayActivity_1.class);
                                intent1.putExtra("viewStatus", true);
                                intent1.putExtra("imageUrl", item.getCover());
                                intent1.putExtra("fee", item.getFee());
                                intent1.putExtra("id_status", 0);
                                startActivity(intent1);
                                break;
                            case 400:
                                Intent intent2 = new Intent(getActivity(),LiveActivity.class);
                                intent2.putExtra("id_status", 0);
                                intent2.putExtra("viewStatus", false);
                                startActivity(intent2);
                                break;
                            case 500:
                                Intent intent3 = new Intent(getContext(), PayActivity_1.class);
                                intent3.putExtra("viewStatus", false);
                                intent3.putExtra("imageUrl", item.getCover());
                                intent3.putExtra("fee", item.getFee());
                                intent3.putExtra("id_status", 0);
                                startActivity(intent3);
                                break;
                            case 600:
                                Intent intent5 = new Intent(getActivity(),LiveActivity.class);
                                intent5.putExtra("id_status", 0);
                                intent5.putExtra("viewStatus",false);
                                startActivity(intent5);
                                break;
                            case 700:
                                Intent intent6 = new Intent(getActivity(),LiveActivity.class);
                                intent6.putExtra("id_status", 0);
                                intent6.putExtra("viewStatus", true);
                                startActivity(intent6);
                                break;
                        }
                    } else if(type==2){
                        // Pay type 2 (negative fee): the LiveActivity cases match type 1, but 200,
                        // 300 and 500 only show a toast and never open the pay screen.
                        switch (code) {
                            case 100:
                                Intent intent = new Intent(getActivity(),LiveActivity.class);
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
                                Intent intent2 = new Intent(getActivity(),LiveActivity.class);
                                intent2.putExtra("id_status", 0);
                                intent2.putExtra("viewStatus", false);
                                startActivity(intent2);

                                break;
                            case 500:
                                ToastUtil.showNormalShortToast(getContext(), "主播未邀请您进入");
                                break;
                            case 600:
                                Intent intent5 = new Intent(getActivity(),LiveActivity.class);
                                intent5.putExtra("id_status", 0);
                                intent5.putExtra("viewStatus",false);
                                startActivity(intent5);
                                break;
                            case 700:
                                Intent intent6 = new Intent(getActivity(),LiveActivity.class);
                                intent6.putExtra("id_status", 0);
                                intent6.putExtra("viewStatus", true);
                                startActivity(intent6);
                                break;
                        }
                    } else {
                        // Pay type 0 (free room): 200 and 300 show a toast, 500 does nothing, and
                        // the remaining codes open LiveActivity as in the other branches.
                        switch (code) {
                            case 100:
                                Intent intent = new Intent(getActivity(),LiveActivity.class);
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
                            case 500:
                                break;
                            case 600:
                                Intent intent5 = new Intent(getActivity(), LiveActivity.class);
                                intent5.putExtra("id_status", 0);
                                intent5.putExtra("viewStatus", false);
                                startActivity(intent5);
                                break;
                            case 700:
                                Intent intent6 = new Intent(getActivity(),LiveActivity.class);
                                intent6.putExtra("id_status", 0);
                                intent6.putExtra("viewStatus", true);
                                startActivity(intent6);
                                break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Zero-based page of the last load-more request; refresh sets it to 0, load more adds 1, and a
     * failed request above page 0 takes the 1 back.
     */
    private int pageIndex;
    /**
     * Counts onCreateView calls, so only the first view creation (value 1) starts the initial
     * request.
     */
    private int is_first = 0;  //控制是否在fragment初始化的时候就调用接口。第一次初始化调用
    ArrayList<LiveInfoJson> liveInfoJsons = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Counted before the cached-view check, so a second view creation gives 2 and
        // onViewCreated skips the fetch, keeping the rows already held in liveList.
        is_first++;
        // Inflation, view lookup and adapter setup happen only once; later calls reuse the same
        // views and adapter.
        if (view==null){
            view = inflater.inflate(R.layout.liveframent_layout,container,false);
            mLiveList = (LoadMoreListView) view.findViewById(R.id.load_more_list);
            tv_empty = (TextView) view.findViewById(R.id.tv_empty);
            mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.refresh_and_load_more);
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            adapter = new LiveShowAdapter(getActivity(),R.layout.item_liveshow, liveList);
            mLiveList.setAdapter(adapter);
        }
        // The cached view may still be attached to the container of the previous view creation,
        // and Android throws IllegalStateException when a view that already has a parent is added
        // again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public FragmentLiveList_1() {

    }

    /**
     * Runs after every view creation, so the listeners are attached again each time, while the
     * first-page request is sent only on the first.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //只有第一次创建视图时才调用getLiveList的接口
        if (is_first==1){
            liveList.clear();
            // Initial request for page 0 with 10 rows and list type "2" for the current user.
            getLiveList(0,10,"2", MySelfInfo.getInstance().getId());
        }
        // Links the refresh layout and the load-more list to each other, so each can reach the
        // other's state.
        mSwipeRefreshLayout.setLoadMoreListView(mLiveList);
        mLiveList.setRefreshAndLoadMoreView(mSwipeRefreshLayout);
        //刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pull to refresh resets paging and empties the list before the request, so the addAll
            // in onResponse starts from an empty list.
            @Override
            public void onRefresh() {
                    //刷新中。。。。
                pageIndex = 0;
                liveList.clear();
                adapter.notifyDataSetChanged();
                getLiveList(0,10,"2", MySelfInfo.getInstance().getId());
            }
        });
        //加载更多的时候
        mLiveList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request; if it fails, onError lowers it again, e.g. a failing
                // request for page 3 leaves pageIndex at 2, so the next scroll asks for page 3
                // again.
                pageIndex++;
                Log.d("LiveListDebug", "onLoadMore: ======================"+pageIndex);
                getLiveList(pageIndex,10,"2", MySelfInfo.getInstance().getId());
            }
        });

        //设置点击某个
        mLiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                //获取点击的item
                final LiveInfoJson item = liveList.get(position);
                // isPayAttention returns its code directly from a network call, so it runs on a
                // new thread and its result goes back through handler, which handles the UI and
                // navigation.
                new Thread(){

                    @Override
                    public void run() {
                        super.run();
                        Message message = Message.obtain();
                        message.obj = item;
                        // Pay type from fee: 5 gives 1, 0 gives 0, and -1 gives 2; the value is
                        // sent to the server and also picks the switch in handler.
                        int payTpe;
                        //根据fee确定收费类型：大于零为1，等于零为0，否则为2
                        if (item.getFee()>0) {
                            payTpe = 1;
                        } else if(item.getFee()==0){
                            payTpe = 0;
                        } else{
                            payTpe = 2;
                        }
                        //向服务器查询进入该房间的状态码
                        int code = OKhttpHelper.getInstance().isPayAttention(getActivity(), item.getHost().getUid(),
                                MySelfInfo.getInstance().getId(),""+item.getLid(),""+payTpe,item.getLock());
                        Log.d(TAG, "run() called with: ()()"+code+"()()"+payTpe);
                        // Code and pay type go in the message's int fields and the item in obj, so
                        // no extra object is needed.
                        message.arg1 = code;
                        message.arg2 = payTpe;
                        handler.sendMessage(message);
                    }
                }.start();
            }
        });
    }

    /**
     * Sends pageIndex, pageSize, type and uid as one JSON string in the "data" query parameter of
     * a GET. Rows from a 200 reply are appended to liveList, never replacing it, so a caller
     * wanting a fresh list must clear it first, as refresh does.
     */
    public void getLiveList(int page,int pagesize,String type,String uid){
        JSONObject jo =  new JSONObject();
        try {
            jo.put("pageIndex",page);
            jo.put("pageSize",pagesize);
            jo.put("type",type);
            jo.put("uid",uid);
            OkHttpUtils
                    .get()
                    .url(OKhttpHelper.GET_LIVELIST)
                    .addParams("data", jo.toString())
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            // Network failure: stop both the refresh spinner and the load-more
                            // footer so neither stays stuck, then undo the page increment.
                            ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "网络错误");
                            mSwipeRefreshLayout.setRefreshing(false);
                            mLiveList.onLoadComplete();
                            // Only pages above 0 come from the pageIndex++ in load more; page 0
                            // comes from the first load or from refresh, which set no increment to
                            // undo.
                            if (page > 0) {
                                pageIndex--;
                            }
                        }

                        @Override
                        public void onResponse(String response) {

                                Log.i("LiveListDebug", "result11111: ----------" + response + "--");
                            try {
                                // Expects a body like {"code":200,"result":{"recordList":[...]}};
                                // a missing key throws JSONException, which the catch below
                                // handles.
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    JSONArray recordList = result.getJSONArray("recordList");

                                    // Generic types are erased at runtime, so the TypeToken gives
                                    // Gson the full ArrayList<LiveInfoJson> type it needs to build
                                    // LiveInfoJson elements and not plain maps.
                                    Type type = new TypeToken<ArrayList<LiveInfoJson>>() {}.getType();
                                    ArrayList<LiveInfoJson> list = new Gson().fromJson(recordList.toString(), type);
                                    liveList.addAll(list);
                                    // A page shorter than the page size of 10 is treated as the
                                    // last one, e.g. 7 rows turn load more off, while exactly 10
                                    // leave it on even if the next page turns out empty.
                                    if (list.size()<10){
                                        Log.d("LiveListDebug", "onResponse: ==-=-=---------1111------=-=-<");
                                        CommonUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLiveList.setHaveMoreData(false);
                                            }
                                        });
                                    }else {
                                        Log.d("LiveListDebug", "onResponse: ==-=-=---------------=-=-？");
                                        CommonUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLiveList.setHaveMoreData(true);
                                            }
                                        });
                                    }
                                    // Views may only be touched on the UI thread, so the refresh,
                                    // the visibility swap and the end of the loading state are
                                    // posted through CommonUtils.
                                    CommonUtils.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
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
                                    // Any code other than 200 ends the loading state; only page 0
                                    // then shows the empty text, so a failed later page keeps the
                                    // rows already loaded.
                                    QinMiApplication.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSwipeRefreshLayout.setRefreshing(false);
                                            mLiveList.onLoadComplete();
                                            //只有第一页没有数据时才显示EmptyView
                                            if (page == 0) {
                                                showFirstPage(null);
                                            }
                                        }
                                    });

                                }
                            } catch (JSONException e) {
                                // An unreadable reply only stops the spinner and footer; liveList
                                // and pageIndex stay as they were.
                                e.printStackTrace();
                                mSwipeRefreshLayout.setRefreshing(false);
                                mLiveList.onLoadComplete();
                            }


                        }
                    });


        } catch (Exception e) {
            // Catches failures while building the request JSON, in which case no request is sent.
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
     * Null or empty input clears liveList and shows the empty text in place of the list. Any other
     * input replaces liveList with the given rows and shows the list, e.g. the call with null from
     * a failed page 0 leaves only the empty text on screen.
     */
    public void showFirstPage(ArrayList<LiveInfoJson> result) {
        if (result == null || result.size() == 0) {
            // 空数据的时候显示EmptyView
            liveList.clear();
            adapter.notifyDataSetChanged();
            mLiveList.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
            return;
        } else {
            tv_empty.setVisibility(View.GONE);
            mLiveList.setVisibility(View.VISIBLE);
            liveList.clear();
            if (result != null) {
                for (LiveInfoJson item: result) {
                    liveList.add(item);
                }
            }
            adapter.notifyDataSetChanged();
        }

    }
}
