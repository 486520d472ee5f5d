// Stand-in for the Tencent IM SDK: the logged-in user's own profile, kept in memory.
package com.tencent;

import java.util.HashMap;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        TIMUserProfile profile = selfProfile();
        if (profile == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        profile.setNickName(nickName);
        // The callback runs at once on the calling thread, unlike the Tencent IM SDK, which
        // answers after a server round trip.
        cb.onSuccess();
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        TIMUserProfile profile = selfProfile();
        if (profile == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        profile.setFaceUrl(faceUrl);
        cb.onSuccess();
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        TIMUserProfile profile = selfProfile();
        if (profile == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        cb.onSuccess(profile);
    }

    /** 当前登录用户的资料，未登录时为 null */
    private synchronized TIMUserProfile selfProfile() {
        String id = TIMManager.getInstance().getLoginUser();
        if (id == null) {
            return null;
        }
        TIMUserProfile profile = profiles.get(id);
        if (profile == null) {
            profile = new TIMUserProfile(id);
            profiles.put(id, profile);
        }
        return profile;
    }
}
