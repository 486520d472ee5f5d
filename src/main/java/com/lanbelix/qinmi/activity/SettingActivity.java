/*
 * Settings screen offering cache clearing, logout, feedback, an about page and app sharing, with
 * each row's click told apart by view id in processClick. The cache size label is computed at
 * start and again after each clear, from the internal cache folder plus the external one when
 * storage is mounted. Logout wipes those caches and then calls LoginHelper, which was given this
 * activity as its LogoutView. Sharing registers this activity as the platform listener; its
 * callbacks post numbered messages to a main-thread Handler that shows a toast.
 */
package com.lanbelix.qinmi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.presenters.LoginHelper;
import com.lanbelix.qinmi.presenters.viewinface.LogoutView;
import com.lanbelix.qinmi.utils.DataCleanManager;
import com.lanbelix.qinmi.utils.DialogBuilder;
import com.lanbelix.qinmi.views.ShareDialog;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements LogoutView, PlatformActionListener {
    RelativeLayout rl_clear_cache;
    RelativeLayout rl_logout;
    RelativeLayout rl_fankui;
    RelativeLayout rl_about_us;
    RelativeLayout rl_soft;

    /**
     * Created in initData, so the logout row works only after that has run.
     */
    LoginHelper mLoginHeloper;

    TextView tv_title_bar_title;
    TextView tv_cachesize;

    /**
     * Created lazily by showMutiDialog and reused for every later dialog.
     */
    DialogBuilder.Builder builder;

    ShareDialog shareDialog;

    @Override
    protected int getLyoutResID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_cachesize = (TextView) findViewById(R.id.tv_cachesize);
        rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);
        rl_fankui = (RelativeLayout) findViewById(R.id.rl_fankui);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);

    }

    @Override
    protected void initListener() {
        // The activity itself is the click listener for all five rows; processClick tells them
        // apart by view id.
        rl_clear_cache.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
        rl_fankui.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_soft.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mLoginHeloper = new LoginHelper(getApplicationContext(), this);
        tv_title_bar_title.setText("设置");
        // Needs tv_cachesize from initView, so initView must have run first.
        setCache();

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.rl_clear_cache:
                showCleanCatchDialog();
                break;
            case R.id.rl_logout:
                // Clears the same caches as the clear-cache row, without asking, before logging
                // out through the helper built in initData.
                DataCleanManager.cleanInternalCache(this);
                DataCleanManager.cleanExternalCache(this);
                DataCleanManager.deleteFile(getCacheDir());

                mLoginHeloper.imLogout();
                break;
            case R.id.rl_fankui:
                Intent intent = new Intent(getApplicationContext(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about_us:
                Intent intent2 = new Intent(getApplicationContext(), AboutUsActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_soft:
                showSxDialog();
                break;
        }
    }

    /**
     * 显示分享Dialog
     */

    private void showSxDialog() {
        // Decoded once per dialog and shared by the click handlers as the share thumbnail; the
        // dialog is anchored to the bottom of the screen and stretched to the full display width.
        final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        final Dialog shareDialog = new Dialog(SettingActivity.this, R.style.floag_dialog);
        shareDialog.setContentView(R.layout.share_dialog_1);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window dlgwin = shareDialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        dlgwin.setGravity(Gravity.BOTTOM);
        lp.width = display.getWidth();
        shareDialog.getWindow().setAttributes(lp);
        ImageView share_wechat = (ImageView) shareDialog.findViewById(R.id.share_wechat);
        ImageView share_wechat_moments = (ImageView) shareDialog.findViewById(R.id.share_wechat_moments);
        ImageView share_qq = (ImageView) shareDialog.findViewById(R.id.share_qq);
        ImageView share_sina = (ImageView) shareDialog.findViewById(R.id.share_sina);

        share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform.ShareParams sp = new Platform.ShareParams();
                // Both WeChat targets share the same web page card, with title, text, app icon and
                // link taken from string resources.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(QinMiApplication.context.getString(R.string.share_app_title));
                sp.setText(QinMiApplication.context.getString(R.string.share_app_content));
                sp.setImageData(icon);
                sp.setUrl(QinMiApplication.context.getString(R.string.share_app_url));
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(SettingActivity.this); // 设置分享事件回调
                wechat.share(sp);
                shareDialog.dismiss();
            }
        });
        share_wechat_moments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(QinMiApplication.context.getString(R.string.share_app_title));
                sp.setText(QinMiApplication.context.getString(R.string.share_app_content));
                sp.setImageData(icon);
                sp.setUrl(QinMiApplication.context.getString(R.string.share_app_url));
                Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMoments.setPlatformActionListener(SettingActivity.this); // 设置分享事件回调
                wechatMoments.share(sp);
                shareDialog.dismiss();
            }
        });
        share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                // QQ takes the link through setTitleUrl and sets no share type, unlike the WeChat
                // entries, which share as a web page via setUrl.
                sp.setTitle(QinMiApplication.context.getString(R.string.share_app_title));//分享标题
                sp.setText(QinMiApplication.context.getString(R.string.share_app_content));
                sp.setImageData(icon);
                sp.setTitleUrl(QinMiApplication.context.getString(R.string.share_app_url));
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(SettingActivity.this); // 设置分享事件回调
                qq.share(sp);
                shareDialog.dismiss();
            }
        });
        share_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Weibo share sends only text and link, with no title or image.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setText(QinMiApplication.context.getString(R.string.share_app_content));
                sp.setUrl(QinMiApplication.context.getString(R.string.share_app_url));
                Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                sinaWeibo.setPlatformActionListener(SettingActivity.this); // 设置分享事件回调
                sinaWeibo.share(sp);
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * 显示清除缓存弹框
     */
    private void showCleanCatchDialog() {
        showMutiDialog("确定清除缓存？", new DialogBuilder.ClickCallbak() {
            @Override
            public void onConfirm() {
                // Only confirm clears the cache; the cancel callback does nothing here.
                cleanCatch();
            }

            @Override
            public void onCancle() {
            }
        });
    }

    /**
     * 清除软件缓存
     */
    private void cleanCatch() {
        DataCleanManager.cleanInternalCache(this);
        DataCleanManager.cleanExternalCache(this);
        DataCleanManager.deleteFile(getCacheDir());
        // Recomputes the label so it reflects what remains after deletion.
        setCache();
    }

    private void setCache() {
        try {
            // Sizes are in bytes; the external cache is counted only when storage is mounted,
            // otherwise ecdSize stays 0.
            long cdSize = DataCleanManager.getFolderSize(getCacheDir());
            Log.e("cdSize", "" + cdSize + "------" + getCacheDir());

            long ecdSize = 0;
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                ecdSize = DataCleanManager.getFolderSize(getExternalCacheDir());
                Log.e("ecdSize", "" + ecdSize + "------" + getExternalCacheDir());
            }

            // set cahch size
            if ((cdSize + ecdSize) < 1024 * 1024) {
                String cacheSizeKB = DataCleanManager
                        .getFormatKBSize(cdSize + ecdSize);
                if (TextUtils.isEmpty(cacheSizeKB)) {

                } else {
                    tv_cachesize.setText(cacheSizeKB);
                }
            }

            if ((cdSize + ecdSize) >= 1024 * 1024) {
                String cacheSize = DataCleanManager
                        .getFormatSize(cdSize + ecdSize);
                if (TextUtils.isEmpty(cacheSize)) {

                } else {
                    tv_cachesize.setText(cacheSize);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while measuring or formatting shows a fixed zero size.
            tv_cachesize.setText("0.0M");
        }
    }


    public void showMutiDialog(String content, DialogBuilder.ClickCallbak callbak) {
        if (builder == null) {
            builder = new DialogBuilder.Builder(this);
        }
        // Buttons and content are reset on each call before a fresh dialog is created, so the
        // reused builder carries no text over from the previous dialog.
        builder.setMutilBtn("确定", "取消", callbak);
        builder.setDialogContent(content);
        builder.create().show();
    }

    @Override
    public void logoutSucc() {
        // Resets the application-wide state first, then opens the login screen and finishes this
        // one.
        QinMiApplication.exitApplication();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void logoutFail() {

    }

    /**
     * Created on the thread that builds the activity, the main thread, so share-result toasts run
     * there even when a callback arrives on another thread. Codes: 1 Weibo, 2 WeChat, 3 Moments, 4
     * QQ success, 5 cancelled, 6 failure with the error message in obj.
     */
    android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(),
                            "微博分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(),
                            "微信分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(),
                            "朋友圈分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(),
                            "QQ分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(),
                            "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(getApplicationContext(),
                            "分享失败啊" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Matches the platform name to pick a success code; a platform outside these four posts
        // nothing.
        if (platform.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(3);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        // The throwable's message travels in obj and is appended to the failure toast; if it is
        // null, string concatenation prints "null".
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Every cancellation shows the same toast, whatever the platform.
        handler.sendEmptyMessage(5);
    }
}
