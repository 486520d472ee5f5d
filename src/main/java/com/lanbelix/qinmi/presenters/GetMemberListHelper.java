/*
 * Fetches the members of the IM group named after the current room number and hands them to a
 * MembersDialogView. On success getMemberList converts each TIMGroupMemberInfo into a MemberInfo.
 * onDestory drops the view, so a result that arrives later is discarded instead of delivered.
 */
package com.lanbelix.qinmi.presenters;

import android.content.Context;

import com.lanbelix.qinmi.model.CurLiveInfo;
import com.lanbelix.qinmi.model.MemberInfo;
import com.lanbelix.qinmi.presenters.viewinface.MembersDialogView;
import com.lanbelix.qinmi.utils.SxbLog;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 取当前直播间（IM 群，群号为房间号）的成员列表
 */
public class GetMemberListHelper extends Presenter {
    private static final String TAG = GetMemberListHelper.class.getSimpleName();
    private Context mContext;
    private MembersDialogView mMembersDialogView;

    public GetMemberListHelper(Context context, MembersDialogView view) {
        mContext = context;
        mMembersDialogView = view;
    }

    public void getMemberList() {
        // Example: room number 1234 gives group id "1234".
        String groupId = String.valueOf(CurLiveInfo.getRoomNum());
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int i, String s) {
                // Failures are only logged; the view is not told, so it keeps whatever it showed
                // before.
                SxbLog.e(TAG, "getGroupMembers fail: " + i + " msg " + s);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> members) {
                ArrayList<MemberInfo> list = new ArrayList<>();
                for (TIMGroupMemberInfo item : members) {
                    MemberInfo member = new MemberInfo();
                    member.setUserId(item.getUser());
                    // No name lookup is done; the displayed name is the identifier itself.
                    member.setUserName(item.getUser());
                    list.add(member);
                }
                if (mMembersDialogView != null) {
                    mMembersDialogView.showMembersList(list);
                }
            }
        });
    }

    @Override
    public void onDestory() {
        mMembersDialogView = null;
        mContext = null;
    }
}
