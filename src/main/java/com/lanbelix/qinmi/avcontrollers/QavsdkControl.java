/*
 * Process-wide singleton holding the AV configuration and a started flag. setAvConfig stores
 * appId, accountType, identifier and userSig, and startContext sets the flag only when identifier
 * and userSig are non-empty. stopContext clears the flag, and hasAVContext reports it. All methods
 * are synchronized on the one instance, so threads see consistent values.
 */
package com.lanbelix.qinmi.avcontrollers;

import android.text.TextUtils;

import com.lanbelix.qinmi.utils.SxbLog;

/**
 * 音视频 SDK 的控制入口。
 * 音视频 SDK 本身是设备上的服务，这里没有重建：本类只保存配置（appId、accountType、
 * identifier、userSig）和上下文是否已启动。
 */
public class QavsdkControl {
    private static final String TAG = QavsdkControl.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static QavsdkControl instance = new QavsdkControl();

    private int appId;
    private String accountType;
    private String identifier;
    private String userSig;
    private boolean started = false;

    public static QavsdkControl getInstance() {
        return instance;
    }

    private QavsdkControl() {
    }

    public synchronized void setAvConfig(int appId, String accountType, String identifier, String userSig) {
        this.appId = appId;
        this.accountType = accountType;
        this.identifier = identifier;
        this.userSig = userSig;
    }

    /**
     * 启动上下文：需要先用 setAvConfig 设置 identifier 和 userSig
     */
    public synchronized void startContext() {
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            SxbLog.e(TAG, "startContext fail: no identifier or userSig");
            // Returns without touching started, so a context that was already started stays
            // started.
            return;
        }
        started = true;
        SxbLog.i(TAG, "startContext: appId " + appId + " accountType " + accountType + " identifier " + identifier);
    }

    public synchronized void stopContext() {
        if (started) {
            SxbLog.i(TAG, "stopContext: " + identifier);
        }
        // The flag is cleared even when it was not set; the log line is written only when a
        // context was running.
        started = false;
    }

    public synchronized boolean hasAVContext() {
        return started;
    }
}
