/*
 * Template for simple screens. onCreate inflates the layout that a subclass names, then calls the
 * subclass hooks for views, listeners and data in that fixed order. Each click on a view that uses
 * this activity as its listener is passed to processClick. Every instance is added to
 * QinMiApplication on create and removed on destroy.
 */
package com.lanbelix.qinmi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanbelix.qinmi.QinMiApplication;

/**
 * 界面基类：设置布局，依次初始化控件、监听和数据，点击统一交给 processClick
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initView, because findViewById in subclasses finds
        // nothing until the layout is inflated.
        setContentView(getLyoutResID());
        initView();
        // Listeners are attached before initData, so state set while loading data (such as
        // checking a radio button) already reaches them.
        initListener();
        initData();
        // 登记到应用，退出登录时统一关闭
        QinMiApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        QinMiApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    /** 布局id */
    protected abstract int getLyoutResID();

    /** 初始化控件 */
    protected abstract void initView();

    /** 设置监听 */
    protected abstract void initListener();

    /** 加载数据 */
    protected abstract void initData();

    /** 处理点击 */
    protected abstract void processClick(View v);
}
