/*
 * Asks the IM SDK for the logged-in user's own profile and passes it to a ProfileView. Results
 * that arrive after onDestory are dropped because the view reference has been cleared.
 */
package com.lanbelix.qinmi.presenters;

import com.lanbelix.qinmi.presenters.viewinface.ProfileView;
import com.lanbelix.qinmi.utils.SxbLog;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

/**
 * 查询自己的 IM 资料
 */
public class ProfileInfoHelper extends Presenter {
    private static final String TAG = ProfileInfoHelper.class.getSimpleName();
    private ProfileView mView;

    public ProfileInfoHelper(ProfileView view) {
        mView = view;
    }

    public void getMyProfile() {
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int i, String s) {
                // Errors are only logged; updateProfileInfo is not called.
                SxbLog.e(TAG, "getMyProfile fail: " + i + " msg " + s);
            }

            @Override
            public void onSuccess(TIMUserProfile profile) {
                // Logged before the view check, so the identifier is logged even when no view
                // remains.
                SxbLog.i(TAG, "getMyProfile succ: " + profile.getIdentifier());
                if (mView != null) {
                    mView.updateProfileInfo(profile);
                }
            }
        });
    }

    @Override
    public void onDestory() {
        mView = null;
    }
}
