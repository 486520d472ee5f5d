// Stand-in for ShareSDK: one platform; user info comes from the account set in ShareSDK, sharing always completes.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** 应用保存了这个平台的账号 */
    public boolean isValid() {
        return db.getUserId() != null;
    }

    /** 这里没有安装平台客户端 */
    public boolean isClientValid() {
        // Always false here, while ShareSDK checks whether the platform's client app is installed.
        return false;
    }

    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void removeAccount() {
        db.clear();
    }

    /**
     * Fetches nothing from the platform: it reads the account from ShareSDK.getSignedInAccount and
     * calls the listener before returning.
     */
    public void showUser(String account) {
        String[] signed = ShareSDK.getSignedInAccount(name);
        if (listener == null) {
            if (signed != null) {
                db.fill(signed);
            }
            return;
        }
        if (signed == null) {
            listener.onError(this, ACTION_USER_INFOR, new Throwable(name + " 没有已登录的账号"));
            return;
        }
        db.fill(signed);
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", signed[0]);
        res.put("nickname", signed[1]);
        res.put("icon", signed[2]);
        res.put("gender", signed[3]);
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }

    /**
     * Nothing is posted: the listener's onComplete gets a copy of the params at once.
     */
    public void share(ShareParams params) {
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<>(params.values));
        }
    }

    /** 分享的内容 */
    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }
    }
}
