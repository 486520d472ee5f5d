/*
 * A top-anchored dialog that lists members. Each time it starts, it creates a GetMemberListHelper
 * that takes this dialog as its MembersDialogView and asks it for the member list. The result
 * comes back through showMembersList, which fills the list view. When the dialog stops, it calls
 * onDestory on that helper.
 */
package com.lanbelix.qinmi.views.customviews;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.ListView;

import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.adapters.MembersAdapter;
import com.lanbelix.qinmi.model.MemberInfo;
import com.lanbelix.qinmi.presenters.GetMemberListHelper;
import com.lanbelix.qinmi.presenters.viewinface.LiveView;
import com.lanbelix.qinmi.presenters.viewinface.MembersDialogView;

import java.util.ArrayList;

public class MembersDialog extends Dialog implements MembersDialogView{

    private ListView mMemberList;
    private MembersAdapter mMembersAdapter;
    private GetMemberListHelper mGetMemberListHelper;
    /**
     * Handed to each MembersAdapter that the dialog builds.
     */
    private LiveView view;
    private Context mContext;

    public MembersDialog(Context context, int theme, LiveView view) {
        super(context, theme);
        mContext =context;
        this.view = view;
        setContentView(R.layout.members_layout);
        mMemberList = (ListView)findViewById(R.id.member_list);
        getWindow().setGravity(Gravity.TOP);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new helper is made on every start, and onStop relies on this to have set the field.
        mGetMemberListHelper = new GetMemberListHelper(mContext,this);
        mGetMemberListHelper.getMemberList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGetMemberListHelper.onDestory();
    }

    @Override
    public void showMembersList(ArrayList<MemberInfo> list) {
        Log.d("MembersDialog","showMembersList: "+"------------"+list.size()+"[]");
        // Each result builds a new adapter rather than updating the old one.
        mMembersAdapter = new MembersAdapter(mContext,list,view,this);
        mMemberList.setAdapter(mMembersAdapter);
    }
}
