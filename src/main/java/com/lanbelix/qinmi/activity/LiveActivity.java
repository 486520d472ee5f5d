/*
 * The viewer's live room screen. onCreate reads the follow state and cover URL from the Intent,
 * shows host and room details taken from the static CurLiveInfo, then joins the room's IM group.
 * Clicks open the host card or the members dialog, send a follow request, or close the screen. The
 * group id set in joinGroup is reused by onDestroy to leave the same group.
 */
package com.lanbelix.qinmi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.fragment.DialogFragment;
import com.lanbelix.qinmi.model.CurLiveInfo;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.presenters.viewinface.LiveView;
import com.lanbelix.qinmi.utils.SxbLog;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.lanbelix.qinmi.views.customviews.MembersDialog;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;

/**
 * 观众的直播间：主播信息、观众数、点赞数、地址显示在封面上（视频画面由AV SDK提供）
 */
public class LiveActivity extends BaseBasicActivity implements LiveView, View.OnClickListener {
    private static final String TAG = "LiveActivity";

    private ImageView iv_cover;
    private ImageView iv_host_avatar;
    private ImageView iv_live_close;
    private TextView tv_host_name;
    private TextView tv_members;
    private TextView tv_admires;
    private TextView tv_address;
    private TextView tv_follow;

    /**
     * Read from the Intent with a default of false, and set to true after a follow click so the
     * button stays hidden.
     */
    private boolean viewStatus; // true: 已关注主播
    private String imageUrl;
    /**
     * The room number as text. It is assigned in joinGroup and read by the join and quit
     * callbacks.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        Intent intent = getIntent();
        viewStatus = intent.getBooleanExtra("viewStatus", false);
        // The extras are read before showRoomInfo, which uses both fields.
        imageUrl = intent.getStringExtra("imageUrl");

        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_host_avatar = (ImageView) findViewById(R.id.iv_host_avatar);
        iv_live_close = (ImageView) findViewById(R.id.iv_live_close);
        tv_host_name = (TextView) findViewById(R.id.tv_host_name);
        tv_members = (TextView) findViewById(R.id.tv_members);
        tv_admires = (TextView) findViewById(R.id.tv_admires);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_follow = (TextView) findViewById(R.id.tv_follow);

        iv_host_avatar.setOnClickListener(this);
        tv_host_name.setOnClickListener(this);
        tv_members.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        iv_live_close.setOnClickListener(this);

        showRoomInfo();
        joinGroup();
    }

    /**
     * 房间信息来自 CurLiveInfo
     */
    private void showRoomInfo() {
        // 封面
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(getApplicationContext()).load(imageUrl).into(iv_cover);
        } else {
            iv_cover.setImageResource(R.drawable.cover_background);
        }
        tv_host_name.setText(CurLiveInfo.getHostName());
        String avatar = CurLiveInfo.getHostAvator();
        if (TextUtils.isEmpty(avatar)) {
            iv_host_avatar.setImageResource(R.drawable.default_avatar);
        } else {
            // An empty avatar URL falls back to the default avatar; otherwise the image is loaded
            // as a bitmap and shown as a circular drawable.
            Glide.with(getApplicationContext())
                    .load(avatar)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(iv_host_avatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            iv_host_avatar.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        // This class sets the counts only here, from the CurLiveInfo values at creation.
        tv_members.setText("观众 " + CurLiveInfo.getMembers());
        tv_admires.setText("点赞 " + CurLiveInfo.getAdmires());
        tv_address.setText(CurLiveInfo.getAddress());
        // 未关注主播时显示关注按钮
        if (viewStatus) {
            tv_follow.setVisibility(View.GONE);
        } else {
            tv_follow.setText("关注");
            tv_follow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 进入房间的IM群
     */
    private void joinGroup() {
        // For example, room number 1234 gives the group id "1234".
        groupId = String.valueOf(CurLiveInfo.getRoomNum());
        // The join request carries an empty message. Its result is only logged, so the screen
        // behaves the same on failure.
        TIMGroupManager.getInstance().applyJoinGroup(groupId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "join group " + groupId + " failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "join group " + groupId + " succ");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_host_avatar:
            case R.id.tv_host_name:
                showHostCard();
                break;
            case R.id.tv_members:
                // This activity is passed as the LiveView for the dialog.
                new MembersDialog(this, R.style.floag_dialog, this).show();
                break;
            case R.id.tv_follow:
                // The button is hidden and the toast shown right after this call, without waiting
                // for a server reply.
                OKhttpHelper.getInstance().payAttention(this, CurLiveInfo.getHostID(), MySelfInfo.getInstance().getId());
                ToastUtil.showNormalShortToast(this, "关注成功");
                tv_follow.setVisibility(View.GONE);
                viewStatus = true;
                break;
            case R.id.iv_live_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 主播名片
     */
    private void showHostCard() {
        DialogFragment fragment = new DialogFragment();
        Bundle bundle = new Bundle();
        // The card fragment receives the host id under the uid key.
        bundle.putString("uid", CurLiveInfo.getHostID());
        fragment.setArguments(bundle);
        // Using replace rather than add means that tapping again swaps in a new card instead of
        // stacking cards in fl_host_card.
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_host_card, fragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        // 退出IM群
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "quit group " + groupId + " failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "quit group " + groupId + " succ");
            }
        });
        super.onDestroy();
    }
}
