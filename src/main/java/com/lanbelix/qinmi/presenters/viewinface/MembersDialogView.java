/*
 * Callback that gives the members dialog its list of MemberInfo entries to show.
 */
package com.lanbelix.qinmi.presenters.viewinface;

import com.lanbelix.qinmi.model.MemberInfo;

import java.util.ArrayList;

public interface MembersDialogView extends MvpView {
    void showMembersList(ArrayList<MemberInfo> contacts);
}
