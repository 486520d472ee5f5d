// Stand-in for the Tencent IM SDK: sign-in and sign-out, kept in memory.
package com.tencent;

import android.text.TextUtils;

public class TIMManager {
    /** 参数无效 (identifier 或 userSig 为空) */
    static final int ERR_INVALID_PARAMETERS = 6017;
    /** 未登录 */
    static final int ERR_NOT_LOGGED_IN = 6014;

    private static final TIMManager instance = new TIMManager();
    private String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        // sdkAppId is ignored and any non-empty userSig is accepted, unlike the Tencent IM SDK,
        // which checks the signature with its server.
        String id = user == null ? null : user.getIdentifier();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(userSig)) {
            cb.onError(ERR_INVALID_PARAMETERS, "identifier or userSig is empty");
            return;
        }
        synchronized (this) {
            loginUser = id;
        }
        cb.onSuccess();
    }

    public void logout(TIMCallBack cb) {
        String user;
        synchronized (this) {
            user = loginUser;
            loginUser = null;
        }
        if (user == null) {
            cb.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        // 退出登录后不再是任何群的成员
        TIMGroupManager.getInstance().removeMember(user);
        cb.onSuccess();
    }

    /** 已登录的 identifier，未登录时为 null */
    public synchronized String getLoginUser() {
        return loginUser;
    }
}
