/*
 * Base for FragmentActivity screens that adds only the registration with QinMiApplication. It
 * registers after super.onCreate and unregisters before super.onDestroy, and subclasses set their
 * own content view.
 */
package com.lanbelix.qinmi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanbelix.qinmi.QinMiApplication;

/**
 * 需要 Fragment 的界面基类，登记到应用，退出登录时统一关闭
 */
public class BaseBasicActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QinMiApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        QinMiApplication.removeActivity(this);
        super.onDestroy();
    }
}
