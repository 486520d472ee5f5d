/*
 * Shows a paged list of live rooms fetched from the server, reloads it on swipe-down and appends
 * the next page when the list reaches its end. Each request packs its arguments into one JSON
 * object sent as the "data" query parameter, and the reply's recordList is appended to liveList,
 * which the adapter displays. Tapping a row starts a worker thread that asks OKhttpHelper for an
 * access code for that room, then hands the code and a fee type to the handler. The handler fills
 * CurLiveInfo and then opens the live screen or the payment screen, or shows a toast. The inflated
 * view is kept in a field and reused, and only the first onCreateView pass triggers the initial
 * load in onViewCreated.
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

public class FragmentLiveList_3 extends Fragment implements View.OnClickListener, LiveListView {
    private LoadMoreListView mLiveList;
    private static final String TAG = "FragmentLiveList";

    private LiveShowAdapter adapter;
    /**
     * Rows handed to the adapter when it is created; loads, refreshes and showFirstPage change
     * this list and then call notifyDataSetChanged.
     */
    private ArrayList<LiveInfoJson> liveList = new ArrayList<>();
    private RefreshAndLoadMoreView mSwipeRefreshLayout;
    /**
     * Zero-based index of the latest page requested: reset to 0 on refresh, raised by one on
     * load-more and lowered by one again when a later page's request fails.
     */
    private int pageIndex;
    private LiveListViewHelper mLiveListViewHelper;
    private TextView tv_empty;
    /**
     * Counts onCreateView calls, so a value of 1 marks the first pass, the only one that loads
     * data in onViewCreated.
     */
    private int is_first = 0;


    /**
     * Receives the result of the access check made on the worker thread in the item click
     * listener: obj is the tapped room, arg1 the code from isPayAttention and arg2 the fee type
     * (0, 1 or 2).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final  LiveInfoJson liveInfoJson = (LiveInfoJson) msg.obj;
            int  payStatus= msg.arg2;
            int  passwordStatus = msg.arg1;

            Log.d(TAG, "handleMessage: ---------"+payStatus);
            if (getActivity() == null) {
                // 查询返回前已离开页面
                return;
            }
            // Tapping one's own room only shows a toast; no screen is opened and CurLiveInfo is
            // left untouched.
            if (liveInfoJson.getHost().getUid().equals(MySelfInfo.getInstance().getId())){
                Toast.makeText(getActivity(),"这个房间不存在",Toast.LENGTH_SHORT).show();
            }else{
                int isLock = liveInfoJson.getLock();
                // A room whose lock is 1 stops here, before any shared state is written.
                if (isLock ==1){
                    ToastUtil.showNormalShortToast(getActivity(), "主播已加锁");
                }else{
                    // CurLiveInfo is filled in before any screen starts, so it holds this room's
                    // details when the next activity begins; members is set one above watchCount,
                    // e.g. 12 becomes 13.
                    MySelfInfo.getInstance().setIdStatus(0);
                    CurLiveInfo.setHostID(liveInfoJson.getHost().getUid());
                    CurLiveInfo.setHostName(liveInfoJson.getHost().getUsername());
                    CurLiveInfo.setLid(liveInfoJson.getLid());
                    CurLiveInfo.setHostAvator(liveInfoJson.getHost().getAvatar());
                    CurLiveInfo.setRoomNum(liveInfoJson.getAvRoomId());
                    CurLiveInfo.setMembers(liveInfoJson.getWatchCount()+1);
                    CurLiveInfo.setAdmires(liveInfoJson.getAdmireCount());
                    CurLiveInfo.setAddress(liveInfoJson.getLbs().getAddress());
                    //支付状态: 0 免费, 1 付费, 2 其他; 密码状态: 服务端返回的状态码
                    if (payStatus==1){
                           // For paid rooms, codes 100 and 700 open LiveActivity with viewStatus
                           // true and 400 and 600 with viewStatus false. Code 300 opens
                           // PayActivity_1 with the cover and fee and viewStatus true, 500 does
                           // the same with false, and 200 shows a toast. Any other code does
                           // nothing.
                           switch (passwordStatus){
                               case 100:
                                   Intent intent = new Intent(getActivity(),LiveActivity.class);
                                   intent.putExtra("id_status",0);
                                   intent.putExtra("viewStatus",true);
                                   startActivity(intent);
                                   break;
                               case 200:
                                   ToastUtil.showNormalShortToast(getContext(),"房间被锁定");
                                   break;
                               case 300:
                                   Intent intent3 = new Intent(getContext(), PayActivity_1.class);
                                   intent3.putExtra("viewStatus",true);
                                   intent3.putExtra("imageUrl",liveInfoJson.getCover());
                                   intent3.putExtra("fee",liveInfoJson.getFee());
                                   intent3.putExtra("id_status", 0);
                                   startActivity(intent3);
                                   break;
                               case 400:
                                   Intent intent4 = new Intent(getActivity(), LiveActivity.class);
                                   intent4.putExtra("id_status",0);
                                   intent4.putExtra("viewStatus",false);
                                   startActivity(intent4);
                                   break;
                               case 500:
                                   Intent intent51 = new Intent(getContext(), PayActivity_1.class);
                                   intent51.putExtra("viewStatus",false);
                                   intent51.putExtra("imageUrl",liveInfoJson.getCover());
                                   intent51.putExtra("fee",liveInfoJson.getFee());
                                   intent51.putExtra("id_status", 0);
                                   startActivity(intent51);
                                   break;
                               case 600:
                                   Intent intent6 = new Intent(getActivity(),LiveActivity.class);
                                   intent6.putExtra("id_status",0);
                                   intent6.putExtra("viewStatus",false);
                                   startActivity(intent6);
                                   break;
                               case 700:
                                   Intent intent7 = new Intent(getActivity(),LiveActivity.class);
                                   intent7.putExtra("id_status",0);
                                   intent7.putExtra("viewStatus",true);
                                   startActivity(intent7);
                           }
                    }else if(payStatus == 2){
                           // For fee type 2, codes 200, 300 and 500 all show the same toast
                           // instead of a payment screen; 100, 400, 600 and 700 open LiveActivity
                           // exactly as in the paid branch.
                           switch (passwordStatus) {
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
                                   Intent intent4 = new Intent(getActivity(), LiveActivity.class);
                                   intent4.putExtra("id_status", 0);
                                   intent4.putExtra("viewStatus", false);
                                   startActivity(intent4);
                                   break;
                               case 500:
                                   ToastUtil.showNormalShortToast(getContext(), "主播未邀请您进入");
                                   break;
                               case 600:
                                   Intent intent6 = new Intent(getActivity(), LiveActivity.class);
                                   intent6.putExtra("id_status", 0);
                                   intent6.putExtra("viewStatus", false);
                                   startActivity(intent6);
                                   break;
                               case 700:
                                   Intent intent7 = new Intent(getActivity(), LiveActivity.class);
                                   intent7.putExtra("id_status", 0);
                                   intent7.putExtra("viewStatus", true);
                                   startActivity(intent7);
                           }
                       }else{
                         // Reached for fee type 0. There is no case for 500 here, so that code,
                         // like any unlisted one, leaves the user on the list, while 200 and 300
                         // show the lock toast.
                         switch (passwordStatus) {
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
                                  Intent intent4 = new Intent(getActivity(), LiveActivity.class);
                                  intent4.putExtra("id_status", 0);
                                  intent4.putExtra("viewStatus", false);
                                  startActivity(intent4);
                                  break;
                              case 600:
                                  Intent intent6 = new Intent(getActivity(), LiveActivity.class);
                                  intent6.putExtra("id_status", 0);
                                  intent6.putExtra("viewStatus", false);
                                  startActivity(intent6);
                                  break;
                              case 700:
                                  Intent intent7 = new Intent(getActivity(), LiveActivity.class);
                                  intent7.putExtra("id_status", 0);
                                  intent7.putExtra("viewStatus", true);
                                  startActivity(intent7);
                          }
                       }
                }
        }
    }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Incremented on every call, so is_first equals 1 only while the view is being built for
        // the first time.
        is_first++;
        // The layout is inflated and the adapter created only once; later calls return the same
        // view with its list and adapter intact.
        if (view == null) {
            view = inflater.inflate(R.layout.liveframent_layout, container, false);
            mLiveList = (LoadMoreListView) view.findViewById(R.id.load_more_list);
            tv_empty = (TextView) view.findViewById(R.id.tv_empty);
            mSwipeRefreshLayout = (RefreshAndLoadMoreView) view.findViewById(R.id.refresh_and_load_more);

            // 设置进度动画的颜色
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            adapter = new LiveShowAdapter(getActivity(),R.layout.item_liveshow, liveList);
            mLiveList.setAdapter(adapter);
        }

        // A cached view can still be attached to the container from the previous pass, and Android
        // will not add a view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first creation loads page 0; liveList is cleared first so that page is not
        // appended after leftover rows.
        if (is_first == 1) {
            liveList.clear();
            getLiveList(0, 10, "1", MySelfInfo.getInstance().getId());
        }

        mSwipeRefreshLayout.setLoadMoreListView(mLiveList);
        mLiveList.setRefreshAndLoadMoreView(mSwipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the rows before the request so the reply for page 0 is not added
                // after stale items; pageIndex goes back to 0, so the next load-more asks for page
                // 1.
                liveList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 0;
                getLiveList(0, 10, "1", MySelfInfo.getInstance().getId());
            }
        });

        mLiveList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The field is raised before the request is sent; if that request fails, onError
                // lowers it again. For example, a failed page 3 leaves pageIndex at 2, so the next
                // scroll asks for page 3 again.
                pageIndex++;
                Log.d("devtag", "onLoadMore: ======================" + pageIndex);
                getLiveList(pageIndex, 10, "1", MySelfInfo.getInstance().getId());
            }
        });

        mLiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from liveList on the click, before the worker starts, so the
                // thread works on that object even if the list changes meanwhile.
                final LiveInfoJson item = liveList.get(position);
                // isPayAttention returns its code directly, so it runs on a separate thread, and
                // the outcome goes back through handler instead of touching views here.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        final  Message message = Message.obtain();
                        message.obj = item;
                        int type;
                        // Fee type: a positive fee gives 1, zero gives 0 and a negative fee gives
                        // 2; e.g. a fee of 5 gives 1, and the handler follows the paid branch.
                        if (item.getFee()> 0) {
                            type = 1;
                        } else {
                            if (item.getFee() == 0) {
                                type = 0;
                            }else{
                                type = 2;
                            }
                        }
                        // The lid and type are sent as strings, while the lock value is passed
                        // through unchanged.
                        int code = OKhttpHelper.getInstance().isPayAttention(getActivity(),item.getHost().getUid(), MySelfInfo.getInstance().getId(),""+item.getLid(),""+type,item.getLock());
                        Log.d(TAG, "run() called with: ()()"+code+"()()"+type);
                        // arg1 carries the server code and arg2 the fee type, matching the way
                        // handleMessage reads them.
                        message.arg1 = code;
                        message.arg2 = type;
                        handler.sendMessage(message);
                    }
                }.start();
                }
        });
    }

    /**
     * Requests one page of rooms and appends it to liveList, e.g. arguments 0, 10, "1" and uid
     * become {"pageIndex":0,"pageSize":10,"type":"1","uid":...} in the data parameter. Callers
     * always pass a page size of 10, the same number onResponse compares against to decide whether
     * more pages exist.
     */
    public void getLiveList(int pageIndex, int pageSize, String type, String uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("type", type);
            jsonObject.put("uid", uid);
            OkHttpUtils
                    .get()
                    .url(OKhttpHelper.GET_LIVELIST)
                    .addParams("data", jsonObject.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "网络错误");
                            mSwipeRefreshLayout.setRefreshing(false);
                            mLiveList.onLoadComplete();
                            // Here pageIndex is this call's argument, not the field; only a failed
                            // later page rolls the field back, since page 0 has nothing before it.
                            if (pageIndex > 0) {
                                FragmentLiveList_3.this.pageIndex--;
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i("devtag", "result11111: ----------" + response + "--");
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // Only code 200 is treated as data; any other code is handled as
                                // an empty result.
                                if (code == 200) {
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    final JSONArray recordList = result.getJSONArray("recordList");
                                    // Gson needs the TypeToken subclass to keep the generic
                                    // element type; without it, the rows would be parsed as maps
                                    // instead of LiveInfoJson.
                                    Type listType = new TypeToken<ArrayList<LiveInfoJson>>() {
                                    }.getType();
                                    final ArrayList<LiveInfoJson> list1 = new Gson().fromJson(recordList.toString(), listType);
                                    // Rows are appended, not replaced; refresh is what empties the
                                    // list beforehand.
                                    liveList.addAll(list1);
                                    // A page with fewer than 10 rows is taken as the last one,
                                    // e.g. 7 rows switch load-more off; exactly 10 rows leave it
                                    // on even if the following page turns out empty.
                                    if (list1.size() < 10) {

                                        Log.d("devtag", "onResponse: ==-=-=---------1111------=-=-<");
                                        CommonUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLiveList.setHaveMoreData(false);
                                            }
                                        });
                                    }else{
                                        Log.d("devtag", "onResponse: ==-=-=---------------=-=-？");
                                        CommonUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLiveList.setHaveMoreData(true);
                                            }
                                        });
                                    }

                                  // After the list changes, the rows are redrawn, the empty text
                                  // is hidden and both the refresh and load-more indicators are
                                  // stopped.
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
                                    // 暂无数据
                                    QinMiApplication.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A non-200 reply stops both indicators and leaves
                                            // pageIndex where it was.
                                            mSwipeRefreshLayout.setRefreshing(false);
                                            mLiveList.onLoadComplete();
                                            // 只有第一页没有数据时才显示EmptyView
                                            if (pageIndex == 0) {
                                                showFirstPage(null);
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed JSON stops both indicators but leaves the rows and
                                // pageIndex as they were.
                                mSwipeRefreshLayout.setRefreshing(false);
                                mLiveList.onLoadComplete();
                            }

                        }

                    });
        } catch (Exception e) {
            // Reached when building the request JSON fails; no request is sent and the indicators
            // are left as they are.
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Holds the inflated root across onCreateView calls, so the same widgets and adapter are
     * reused each time the fragment's view is recreated.
     */
    View view;

    ArrayList<LiveInfoJson> liveInfoJsons = new ArrayList<>();

    /**
     * Replaces the rows with result and shows the list when result has entries; with null or an
     * empty list it clears the rows, hides the list and shows tv_empty instead. onResponse calls
     * it with null when page 0 gets a non-200 code.
     */
    public void showFirstPage(ArrayList<LiveInfoJson> result) {
        if (null != result && 0 != result.size()) {
            tv_empty.setVisibility(View.GONE);
            mLiveList.setVisibility(View.VISIBLE);
            liveList.clear();
            if (null != result) {
                for (LiveInfoJson item : result) {
                    liveList.add(item);
                }
            }
            adapter.notifyDataSetChanged();
            return;
        }else {

            liveList.clear();
            adapter.notifyDataSetChanged();
            mLiveList.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
            return;
        }

    }

}
