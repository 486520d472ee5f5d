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
import com.lanbelix.qinmi.utils.SxbLogImpl;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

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
        MultiDex.install(this);
    }
}
