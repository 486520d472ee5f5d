/*
 * Shows the members of a live room as a list, with one TextView per row. Each row shows the
 * member's name, or the user id when the name is empty.
 */
package com.lanbelix.qinmi.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.model.MemberInfo;
import com.lanbelix.qinmi.presenters.viewinface.LiveView;
import com.lanbelix.qinmi.views.customviews.MembersDialog;

import java.util.ArrayList;

/**
 * 直播间成员列表：每行一个成员名（没有名字时显示 id）
 */
public class MembersAdapter extends BasicAdapter<MemberInfo> {
    private Context mContext;

    /**
     * liveView 和 membersDialog 是成员列表所在的直播间和对话框，显示成员名用不到它们
     */
    public MembersAdapter(Context context, ArrayList<MemberInfo> list, LiveView liveView, MembersDialog membersDialog) {
        super(list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvName;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_member, parent, false);
            // The row's TextView itself is stored as the tag, so reused rows skip findViewById.
            tvName = (TextView) convertView.findViewById(R.id.tv_member_name);
            convertView.setTag(tvName);
        } else {
            tvName = (TextView) convertView.getTag();
        }
        MemberInfo member = list.get(position);
        // A null or empty name shows the user id instead; for example, a member with id u1 and no
        // name shows u1.
        tvName.setText(TextUtils.isEmpty(member.getUserName()) ? member.getUserId() : member.getUserName());
        return convertView;
    }
}
