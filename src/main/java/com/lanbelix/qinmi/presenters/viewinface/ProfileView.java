/*
 * Receives profile query results: either a single TIMUserProfile, or an error code together with a
 * list of profiles.
 */
package com.lanbelix.qinmi.presenters.viewinface;

import com.tencent.TIMUserProfile;

import java.util.List;

/**
 * 处理查询用户资料结果
 */

public interface ProfileView {
    public void updateProfileInfo(TIMUserProfile profile);

    public void updateUserInfo(int errCode, List<TIMUserProfile> profiles);
}
