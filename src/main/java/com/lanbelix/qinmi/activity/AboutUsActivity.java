/*
 * Shows a fixed About page in a WebView under a title bar through the BaseActivity hooks. initView
 * finds the views and configures the WebView, and initData, which depends on those fields, sets
 * the title and loads the page. A static helper reads the installed app's version code.
 */
package com.lanbelix.qinmi.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanbelix.qinmi.R;

/**
 * 关于我们
 */

public class AboutUsActivity extends BaseActivity {


    private TextView tv_title_bar_title;
    private WebView webview;

    @Override
    protected int getLyoutResID() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        webview = (WebView) findViewById(R.id.webview);
        initSettings();

    }

    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    private void initSettings() {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        webview.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initListener() {


    }

    @Override
    protected void initData() {
        tv_title_bar_title.setText("关于我们");
        webview.loadUrl("http://company.example/mobile/about_v2.0.0.html");
    }

    @Override
    protected void processClick(View view) {
    }

    public static int getAppVersionCode(Context context) {
        // Stays 0 when the package lookup throws, so a caller cannot tell a failed lookup from a
        // real version code of 0.
        int versioncode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (Exception e) {
        }
        return versioncode;
    }

}
