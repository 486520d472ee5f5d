/*
 * Wraps the HTTP calls to one web backend: the constants hold its endpoint URLs, and each request
 * method builds a JSONObject, serializes it into a single "data" query parameter and sends it
 * through OkHttpUtils.get(). Most methods run asynchronously and handle the reply in a
 * StringCallback, where a JSON "code" of 200 marks success; their onError handlers take no action.
 * isPayAttention and post instead block the calling thread and return a value. Only post uses the
 * instance's own OkHttpClient and the JSON media type, while the other methods go through
 * OkHttpUtils. Callers reach it through the lazily created singleton from getInstance.
 */
package com.lanbelix.qinmi.presenters;

import android.content.Context;
import android.util.Log;

import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.model.LiveInfoJson;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.utils.CommonUtils;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OKhttpHelper {
    /**
     * Client used only by post: each connection attempt and each socket read gives up after 5
     * seconds, and every request passes through the interceptor returned by
     * QinMiApplication.serverInterceptor() before it is sent.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
            .readTimeout( 5, TimeUnit.SECONDS)//设置读取超时时间
            .addInterceptor(QinMiApplication.serverInterceptor())
            .build();

    /**
     * Every endpoint below except GET_VERSION sits under the same host and port, the value held in
     * IP, followed by the /qinmi/ path prefix.
     */
    public static final String LOGIN="http://203.0.113.10:8080/qinmi/login";//呼叫web服务器的登陆方法
    public static final String GET_VALIDATE_CODE="http://203.0.113.10:8080/qinmi/getValidateCode";
    public static final String IS_ATTENTION = "http://203.0.113.10:8080/qinmi/liveEnter";
    public static final String RECORD = "http://203.0.113.10:8080/qinmi/savePlayBack";
    public static final String SEARCH = "http://203.0.113.10:8080/qinmi/search";
    public static final String VIEW_FEN = "http://203.0.113.10:8080/qinmi/userList";
    public static final String QUERY_VIDEO = "http://203.0.113.10:8080/qinmi/queryPlayBack";
    public static final String LOCK ="http://203.0.113.10:8080/qinmi/addAndCancelLock";
    public static final String NEW_ROOM_INFO = "http://203.0.113.10:8080/qinmi/liveStart";
    public static final String SAVE_MESSAGE = "http://203.0.113.10:8080/qinmi/saveUser";
    public static final String GET_INFO = "http://203.0.113.10:8080/qinmi/queryUser";
    /**
     * Same URL as GET_INFO, so either constant reaches the queryUser endpoint.
     */
    public static final String Query_USER = "http://203.0.113.10:8080/qinmi/queryUser";
    public  static final String REPORT_MESSAGE ="http://203.0.113.10:8080/qinmi/complainUser" ;
    public  static final String GET_MYROOMID ="http://203.0.113.10:8080/qinmi/userAvRoomId" ;
    public static final String IMAGEURL = "http://203.0.113.10:8080/qinmi/upload_cos";
    public static final String IS_RENZHEN ="http://203.0.113.10:8080/qinmi/approveUser" ;
    public static final String GET_LIVELIST = "http://203.0.113.10:8080/qinmi/liveList";
    public static final String LIVE_END  ="http://203.0.113.10:8080/qinmi/liveEnd" ;
    public static final String STOP_ROOM  ="http://203.0.113.10:8080/qinmi/liveHostHeartBeat" ;
    /**
     * The only endpoint on a different host from the rest.
     */
    public static final String GET_VERSION  ="http://prod.example/version" ;
    public static final String SEND_HEARTBEAT = "http://203.0.113.10:8080/qinmi/liveHostHeartBeat";
    public static final String SHOP_URL = "http://203.0.113.10:8080/qinmi/shopUrl";
    public static final String QUERY_MESSAGE = "http://203.0.113.10:8080/qinmi/queryMessageBoard";
    public static final String SAVEMESSAGEBOARD = "http://203.0.113.10:8080/qinmi/saveMessageBoard" ;
    public static final String PAY_ATTENTION = "http://203.0.113.10:8080/qinmi/payAttention";
    public static final String CANCEL_ATTENTION = "http://203.0.113.10:8080/qinmi/cancelAttention";
    public static final String PAY ="http://203.0.113.10:8080/qinmi/pay" ;
    /**
     * Host and port only, with no scheme or path, unlike the full URLs around it.
     */
    public static final String IP ="203.0.113.10:8080" ;
    public static final String LOGIN_THIRD= "http://203.0.113.10:8080/qinmi/login3rd";
    public static final String DELMESSAGEBOARD = "http://203.0.113.10:8080/qinmi/delMessageBoard";
    public static final String DELPLAYBACK ="http://203.0.113.10:8080/qinmi/delPlayBack" ;
    public static final String COVER_IMAGEURL = "http://203.0.113.10:8080/qinmi/upload_cover";



    private static final String TAG = OKhttpHelper.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static OKhttpHelper instance = null;

    /**
     * The null check and the assignment are not synchronized, so the single-instance result holds
     * when calls come from one thread.
     */
    public static OKhttpHelper getInstance() {
        if (instance == null) {
            instance = new OKhttpHelper();
        }
        return instance;

    }


    /**
     * The caller's JSON object goes to NEW_ROOM_INFO unchanged as the "data" parameter, and the
     * reply is only logged.
     */
    public void notifyServerNewLiveInfo(JSONObject reg) {
        OkHttpUtils.get()
                .url(NEW_ROOM_INFO)
                .addParams("data",reg.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("wulafu", "get: ----------------"+response);
                        // A reply that is not valid JSON, or that lacks "code" or, on 200,
                        // "result", throws here and is caught below, so nothing propagates to the
                        // caller.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if(code==200){
                                JSONObject result =jsonObject.getJSONObject("result");

                                Log.d("wulafu", "get: ----------------"+result);
                            }

                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                });


    }

    /**
     * Sends the phone value under the key "uid" and, on success, stores the returned room number
     * in MySelfInfo; the caller gets nothing back and learns of the result only through that
     * shared state.
     */
    public void getMyRoomId(Context context,String phone){
        try {
            JSONObject jo = new JSONObject();
            try {
                jo.put("uid", phone);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is queued and the method returns right away; the MySelfInfo update
            // happens later, inside onResponse.
            OkHttpUtils.get()
                    .url(GET_MYROOMID)
                    .addParams("data",jo.toString())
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
                                // Any code other than 200 leaves the stored room number as it was.
                                if (code==200){
                                    JSONObject result= jsonObject.getJSONObject("result");
                                    int   avRoomId = result.getInt("avRoomId");
                                    MySelfInfo.getInstance().setMyRoomNum(avRoomId);
                                    // The cache is written with the application context rather
                                    // than the passed context, so the write does not depend on the
                                    // caller's own context.
                                    MySelfInfo.getInstance().writeToCache(context.getApplicationContext());
                                    Log.d("wulafu", "get: ----------------"+avRoomId);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 发送直播心跳
     * @param userid  用戶id
     * @param watchCount 观众数
     * @param admireCount 点赞数
     * @param timeSpan 时长
     */
    public void sendHeartBeat( String userid, int watchCount, int admireCount, int timeSpan) {
        // Any JSONException from these puts is caught and the request is still sent, carrying
        // whatever keys were added before the failure.
        JSONObject req = new JSONObject();
        try {
            req.put("uid",userid);
            req.put("watchCount",watchCount);
            req.put("admireCount",admireCount);
            req.put("timeSpan",timeSpan);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends to SEND_HEARTBEAT, which has the same URL as STOP_ROOM.
        OkHttpUtils.get()
                .url(SEND_HEARTBEAT)
                .addParams("data",req.toString())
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
                            // A 200 reply is only logged, and other codes are dropped without
                            // notice.
                            if (code==200){
                                Log.d(TAG, "onResponse: -------------"+response);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 保存直播回放
     */
    public void savePlayBack(String fid,String uid) {
        // Packs the file id under "fileId" and the user id under "uid" for the RECORD endpoint.
        JSONObject req = new JSONObject();
        try {
            req.put("fileId",fid);
            req.put("uid",uid);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is parsed only to log it when the code is 200, and nothing is returned to the
        // caller.
        OkHttpUtils.get()
                .url(RECORD)
                .addParams("data",req.toString())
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
                            if (code==200){
                                Log.d(TAG, "onResponse: -------------"+response);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }



    /**
     *退出房间
     */
    public void exitRoom(String roomId) {
        // The argument is sent under the key "uid", not under a room key.
        JSONObject req = new JSONObject();
        try {
            req.put("uid",roomId);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Goes to LIVE_END, and as with the other fire-and-forget calls the outcome is only
        // logged.
        OkHttpUtils.get()
                .url(LIVE_END)
                .addParams("data",req.toString())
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
                            if (code==200){
                                Log.d(TAG, "onResponse: -------------"+response);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Sends the anchor and fans ids to PAY_ATTENTION; the outer try catches failures while
     * building the JSON or the request, and reply handling happens in the callback.
     */
    public void payAttention(Context context,String anchor,String fans){
        try {
            JSONObject jo = new JSONObject();
            try {
                jo.put("anchor", anchor);
                jo.put("fans", fans);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkHttpUtils.get()
                    .url(PAY_ATTENTION)
                    .addParams("data",jo.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d("wulafu", "get: ------avRoomId----------"+response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The code is read but not compared or stored, so the only effect
                                // of the reply is the log line above and a stack trace if it is
                                // not valid JSON.
                                jsonObject.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirror of payAttention against CANCEL_ATTENTION, except that it logs only on a 200 code.
     */
    public void cancelAttention(Context context,String anchor,String fans){
        try {
            JSONObject jo = new JSONObject();
            try {
                jo.put("anchor", anchor);
                jo.put("fans", fans);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkHttpUtils.get()
                    .url(CANCEL_ATTENTION)
                    .addParams("data",jo.toString())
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
                                if (code==200){
                                    Log.d("wulafu", "get: --------------chenggong quxiao--");

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Synchronous call: it blocks the calling thread until IS_ATTENTION answers, then returns the
     * server's "code" as the result; the anchor, fans, lid, lockType and lock values all go into
     * one "data" JSON.
     */
    public int isPayAttention(Context context,String anchor,String fans,String lid,String lockType,int lock){
        // Kept as the result when anything below throws, so -1 means the request, the body read or
        // the JSON parse failed, not a server answer.
        int code=-1;
        try {
            JSONObject jo = new JSONObject();

                jo.put("anchor", anchor);
                jo.put("fans", fans);
                jo.put("lock",lock);
                jo.put("lockType",lockType);
                jo.put("lid",lid);

            // execute() here returns the raw Response rather than taking a callback, which is what
            // makes this method blocking.
            Response response = OkHttpUtils.get()
                    .url(IS_ATTENTION)
                    .addParams("data",jo.toString())
                    .build().execute();
            // The body is read in full before parsing; a reply without a "code" field throws and
            // also yields -1.
            String s = response.body().string();
            JSONObject jsonObject = new JSONObject(s);
            code = jsonObject.getInt("code");


        }catch (Exception e){
            // Logs the exception message before the stack trace; the method still returns
            // normally, with -1.
            Log.d("wulafu", "isPayAttention: --------------11111111111111111--------------"+e.getMessage());
            e.printStackTrace();

        }
        return code;
    }

    /**
     * Sends a complaint with the plaintiff, the defendant and a remark; the reply is only logged,
     * whatever its code.
     */
    public void reportMessage(Context context,String plaintiff,String defandant,String remark) {
        try{
            JSONObject jo = new JSONObject();
            jo.put("plaintiff", plaintiff);
            // The parameter defandant is sent under the key "defendant".
            jo.put("defendant",defandant);
            jo.put("remark", remark);

            Log.d("wulafu", "report: ----------------------------11111");

            OkHttpUtils.get()
                    .url(REPORT_MESSAGE)
                    .addParams("data",jo.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d("wulafu", "onResponse: ----------"+response);
                        }
                    });
        }
        catch (Exception e){
            e.printStackTrace();

        }

}

    /**
     * Submits the idCard, realName and id values, with id sent as "userphone", to IS_RENZHEN and
     * reports the outcome to the user as a toast.
     */
    public void authMessage(final Context context,String idCard,String realName,String id) {
        try{
            JSONObject jo = new JSONObject();
            jo.put("idCard", idCard);
            jo.put("realName",realName);
            jo.put("userphone", id);

            Log.d("wulafu", "report: ----------------------------11111");

            OkHttpUtils.get()
                    .url(IS_RENZHEN)
                    .addParams("data",jo.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            // Defaults to failure, so a reply that is not JSON or has no "code"
                            // shows the failure toast.
                            boolean ok = false;
                            try {
                                ok = new JSONObject(response).getInt("code") == 200;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A code of 200 selects the success text and any other code the
                            // failure text.
                            final String text = ok ? "认证成功" : "认证失败";
                            // The toast is handed to CommonUtils.runOnUIThread instead of being
                            // shown directly from the callback.
                            CommonUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showNormalShortToast(context, text);
                                }
                            });
                        }
                    });
    }
    catch (Exception e){
        e.printStackTrace();

    }

}

    /**
     * Blocking JSON POST on the instance client, which carries the 5 second timeouts and the
     * interceptor; network errors and timeouts surface as IOException.
     */
    public String post(String url, String json) throws IOException {
        Log.d("wulafu", "post: -----------111111------------------"+url+"---"+json);
        // JSON is a static field, so it is set when the class loads and is ready here even though
        // it is declared after this method.
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Runs on the calling thread, so this method must not be called where blocking is not
        // allowed.
        Response response = client.newCall(request).execute();
        // True only for HTTP status 200 to 299; in that case the body is read in full and
        // returned.
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            // The response is closed without reading the body, and the empty string returned here
            // cannot be told apart from a successful reply whose body is empty.
            response.close();
            return "";
        }
    }

    /**
     * Content type for post bodies: JSON in UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    ArrayList<LiveInfoJson> liveInfoJsons = new ArrayList<LiveInfoJson>();
}
