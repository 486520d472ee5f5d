/*
 * Shows a shop page, whose URL comes from the "shopUrl" intent extra, in an embedded WebView with
 * JavaScript enabled. Page loads use the cache and fall back to the network. A loading dialog
 * tracks page progress. When no URL is given, an empty-state text takes the WebView's place.
 */
package com.lanbelix.qinmi.activity;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.lanbelix.qinmi.R;

public class MarketActivity extends BaseActivity {

	private WebView webview;
	XProgressDialog dialog;
	ProgressDialog progressDialog;
	private TextView tv_title_bar_title;
	private TextView tv_empty;

	@Override
	protected int getLyoutResID() {
		return R.layout.activity_market;
	}

	@Override
	protected void initView() {
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		webview = (WebView) findViewById(R.id.webview);

		initSettings();
	}

	private void initSettings() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// 设置默认缩放
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 缓存模式
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 calls openDialog, which only creates the dialog if none
				// is showing, so repeated progress updates share one dialog.
				if (newProgress == 100) {
					// 网页加载完毕，关闭ProgressDialog
					closeDialog();
				} else {
					// 网页正在加载,打开ProgressDialog
					openDialog(newProgress);
				}
			}

			private void closeDialog() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					// Clearing the reference lets the next page load open a new dialog.
					dialog = null;
				}
			}

			private void openDialog(int newProgress) {
				if (dialog == null) {
					dialog = new XProgressDialog(MarketActivity.this, "正在加载..", 2);
					dialog.show();
				}
			}
		});

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		tv_title_bar_title.setText("店铺");
		String shopUrl = getIntent().getStringExtra("shopUrl");
		Log.d("devlog", "initData: -----------------------"+shopUrl);
		// A null or empty extra shows the empty text, and nothing is loaded.
		if (TextUtils.isEmpty(shopUrl)) {
			tv_empty.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);

		} else {
			tv_empty.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);

			webview.loadUrl(shopUrl);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) { //回调，处理此请求
					view.loadUrl(url);
					return true;
				}
			});
		}
	}

	@Override
	protected void processClick(View v) {

	}
}
