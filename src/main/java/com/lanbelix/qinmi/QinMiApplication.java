/*
 * Application entry point that, once per process, stores static handles (itself, the application
 * context, a Handler and an activity list) and then starts logging, sharing, business setup,
 * payment, push, analytics and the shared OkHttp client. The static getters hand these handles to
 * the rest of the app, so they are only set after onCreate has run. addActivity and removeActivity
 * maintain the list that exitApplication walks, finishing each activity in it. Every OkHttpUtils
 * request passes through serverInterceptor, which can send backend calls to another host at
 * runtime.
 */
package com.lanbelix.qinmi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.beecloud.BeeCloud;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.lanbelix.qinmi.presenters.InitBusinessHelper;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.SxbLogImpl;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QinMiApplication extends MultiDexApplication {
    private static List<Activity> activities;
    private static QinMiApplication app;
    private static Handler mainHandler;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        app = this;
        context = getApplicationContext();
        // Created on the thread running onCreate, which is the main thread, so anything posted
        // through getHandler runs on the UI thread.
        mainHandler = new Handler();
        activities = new LinkedList<Activity>();

        //sxb
        SxbLogImpl.init(getApplicationContext());

        //Share SDK
        ShareSDK.initSDK(this);

        //init business
        InitBusinessHelper.initApp(context);

        //init beecloud
        BeeCloud.setSandbox(false);
        BeeCloud.setAppIdAndSecret("BEECLOUD_APP_ID", "BEECLOUD_APP_SECRET");

        //JPush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        //init umen
        initUmenAnalysis();

        //http
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(serverInterceptor()).build());
    }

    /**
     * 后台地址设置：系统属性 qinmi.server（host:port）不为空时，发往 OKhttpHelper.IP 的请求改发到该地址
     */
    public static Interceptor serverInterceptor() {
        // The system property is read again on every request, so setting or clearing qinmi.server
        // takes effect without rebuilding the client.
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url();
                String server = System.getProperty("qinmi.server", "");
                // Only requests whose host:port string exactly matches OKhttpHelper.IP are
                // rewritten, and url.port() gives the scheme default, such as 80 for http, when
                // the URL names no port. For example, with qinmi.server set to "hostA:9000" such a
                // request keeps its scheme, path and query but goes to hostA on port 9000. An
                // empty property leaves every request untouched.
                if (!server.isEmpty() && OKhttpHelper.IP.equals(url.host() + ":" + url.port())) {
                    String[] hostPort = server.split(":");
                    url = url.newBuilder().host(hostPort[0]).port(Integer.parseInt(hostPort[1])).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        };
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static Context getContext() {
        return context;
    }

    public static QinMiApplication getInstance() {
        return app;
    }


    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void exitApplication() {
        // Only finishes the activities; the list entries stay until removeActivity drops them.
        for (Activity act : activities) {
            act.finish();
        }
    }


    /**
     * Umeng
     */
    private void initUmenAnalysis() {
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // when onCreate initialises the SDKs.
        MultiDex.install(this);
    }
}
