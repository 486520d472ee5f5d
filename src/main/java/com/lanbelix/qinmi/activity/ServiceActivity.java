/*
 * Shows the bundled service agreement page in a WebView under a titled bar: initView finds the
 * views and configures the WebView, then initData sets the title and loads the local HTML asset.
 */
package com.lanbelix.qinmi.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanbelix.qinmi.R;

public class ServiceActivity extends BaseActivity {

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
        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webview.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        tv_title_bar_title.setText("服务协议");
        webview.loadUrl("file:///android_asset/UserProtocol.html");
    }

    @Override
    protected void processClick(View v) {

    }
}
