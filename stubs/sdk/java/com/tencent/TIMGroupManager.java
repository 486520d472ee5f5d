// Stand-in for the Tencent IM SDK: room groups (join, quit, member list), kept in memory.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {
    /** 不是群成员 */
    static final int ERR_NOT_MEMBER = 10007;

    private static final TIMGroupManager instance = new TIMGroupManager();
    // groupId -> 成员 identifier (按加入顺序)
    private final Map<String, Set<String>> groups = new HashMap<>();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (this) {
            Set<String> members = groups.get(groupId);
            // A group id not seen before is created here, with the caller as its first member,
            // unlike the Tencent IM SDK, where joining a group that does not exist fails.
            if (members == null) {
                members = new LinkedHashSet<>();
                groups.put(groupId, members);
            }
            members.add(user);
        }
        cb.onSuccess();
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        boolean removed;
        synchronized (this) {
            Set<String> members = groups.get(groupId);
            removed = members != null && members.remove(user);
        }
        if (removed) {
            cb.onSuccess();
        } else {
            cb.onError(ERR_NOT_MEMBER, "not a member of group " + groupId);
        }
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMGroupMemberInfo> list = new ArrayList<>();
        synchronized (this) {
            Set<String> members = groups.get(groupId);
            if (members != null) {
                for (String id : members) {
                    list.add(new TIMGroupMemberInfo(id));
                }
            }
        }
        cb.onSuccess(list);
    }

    /** 用户退出登录时离开所有群 */
    synchronized void removeMember(String user) {
        // Logging out drops the user from every group in this stub, unlike the Tencent IM SDK,
        // where group membership stays on the server across logins.
        for (Set<String> members : groups.values()) {
            members.remove(user);
        }
    }
}
