/*
 * Fetches one page of the live-stream list from the backend and hands it to a LiveListView.
 * getPageData forwards to getLiveList, which packs the paging arguments into a JSON object sent as
 * one GET parameter. The response's result.recordList is deserialized with Gson into the
 * liveInfoJsons field, and the view receives either that list or null through showFirstPage.
 */
package com.lanbelix.qinmi.presenters;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.model.LiveInfoJson;
import com.lanbelix.qinmi.presenters.viewinface.LiveListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveListViewHelper extends Presenter {
    private Context mContext;
    private LiveListView mLiveListView;
    /**
     * Holds the most recently parsed page; each successful response replaces the whole list rather
     * than appending to it.
     */
    ArrayList<LiveInfoJson> liveInfoJsons = new ArrayList<>();

    public LiveListViewHelper(Context context, LiveListView liveListView) {
        mContext = context;
        mLiveListView  = liveListView;
    }

    @Override
    public void onDestory() {

    }


    public void getPageData(int pageIndex, int pageSize, String type, String uid) {
        Log.d("devtag", "getPageData: ------------------------------------");
        getLiveList(pageIndex, pageSize, type, uid);
    }

    public void getMoreData() {

    }

    /**
     * 获取直播列表
     */
    public void getLiveList(int pageIndex, int pageSize, String type, String uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("type", type);
            jsonObject.put("uid", uid);
            // All four arguments travel as a single JSON string in the "data" query parameter, so
            // the endpoint receives one encoded object rather than separate parameters.
            OkHttpUtils.get()
                    .url(OKhttpHelper.GET_LIVELIST)
                    .addParams("data", jsonObject.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A network failure is reported as null, the same signal a non-200
                            // code produces, so the view cannot tell the two apart.
                            mLiveListView.showFirstPage(null);
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i("devtag", "result11111: ----------" + response + "--");
                            try {
                                JSONObject object = new JSONObject(response);
                                // Only code 200 yields data; any other code sends null to the
                                // view.
                                if (object.getInt("code") == 200) {
                                    JSONArray liveInfo = object.getJSONObject("result").getJSONArray("recordList");

                                    Type listType = new TypeToken<ArrayList<LiveInfoJson>>() {
                                    }.getType();
                                    // The TypeToken keeps the generic element type, so Gson builds
                                    // LiveInfoJson objects instead of untyped maps.
                                    liveInfoJsons = new Gson().fromJson(liveInfo.toString(), listType);

                                    Log.i("devtag", "result11111: ----------" + liveInfoJsons.size() + "--" + liveInfoJsons.toString());

                                    // The runnable is posted to the application handler and reads
                                    // the field when it runs, not when it is posted, so if a later
                                    // response replaces liveInfoJsons first, the view shows that
                                    // newer list.
                                    QinMiApplication.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLiveListView.showFirstPage(liveInfoJsons);
                                        }
                                    });
                                } else {
                                    QinMiApplication.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLiveListView.showFirstPage(null);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A malformed body or a missing result or recordList key ends here
                                // with only a stack trace, and showFirstPage is not called at all.
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
