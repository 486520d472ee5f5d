// Stand-in for ShareSDK: the platforms, and the account signed in on each (no client apps here).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();
    // 平台名 -> {id, name, icon, gender}
    private static final Map<String, String[]> signedIn = new HashMap<>();

    /**
     * Does nothing in this stub, unlike ShareSDK, whose initSDK sets up the SDK before any
     * platform is used.
     */
    public static void initSDK(Context context) {
    }

    /** 每个平台名一个 Platform 对象；未知的平台名返回 null */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /** 运行或测试设定某平台上已登录的账号 (gender 为 "m"/"f")；id 为 null 时清除 */
    public static synchronized void setSignedInAccount(String platformName, String id,
                                                       String name, String icon, String gender) {
        if (id == null) {
            signedIn.remove(platformName);
        } else {
            signedIn.put(platformName, new String[]{id, name, icon, gender});
        }
    }

    static synchronized String[] getSignedInAccount(String platformName) {
        return signedIn.get(platformName);
    }
}
