/*
 * Edits the signed-in user's nickname and sex. initData fills the form from the launching Intent's
 * imgUrl, nickName and sex extras, and the radio group listener keeps the sex field in step with
 * the checked button. The save button runs saveProfile, which sends the trimmed nickname and sex
 * as one JSON string in the data query parameter. On a code 200 reply it updates MySelfInfo and
 * its cache, asks the IM SDK to change the nickname, and closes the screen.
 */
package com.lanbelix.qinmi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑资料：昵称和性别
 */
public class EditProfileActivity extends BaseActivity {
    private static final String TAG = "EditProfileActivity";

    private TextView tv_title_bar_title;
    private TextView register_text_confirm;
    private ImageView iv_avatar;
    private EditText et_nickname;
    private RadioGroup rg_sex;
    private RadioButton rb_nan;
    private RadioButton rb_nv;
    private String imgUrl;
    private String nickName;
    /**
     * This is the value sent to the server; it is written both from the Intent in initData and by
     * the radio group listener.
     */
    private int sex; // 0 男，1 女

    @Override
    protected int getLyoutResID() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected void initView() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        register_text_confirm = (TextView) findViewById(R.id.register_text_confirm);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rb_nan = (RadioButton) findViewById(R.id.rb_nan);
        rb_nv = (RadioButton) findViewById(R.id.rb_nv);
    }

    @Override
    protected void initListener() {
        register_text_confirm.setOnClickListener(this);
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_nv maps to 0, so from here the field only ever
                // holds 0 or 1.
                sex = checkedId == R.id.rb_nv ? 1 : 0;
            }
        });
    }

    @Override
    protected void initData() {
        tv_title_bar_title.setText("编辑资料");
        register_text_confirm.setText("保存");
        Intent intent = getIntent();
        imgUrl = intent.getStringExtra("imgUrl");
        nickName = intent.getStringExtra("nickName");
        // A missing extra defaults to 0, which checks the rb_nan button below.
        sex = intent.getIntExtra("sex", 0);

        et_nickname.setText(nickName);
        if (nickName != null) {
            // Puts the cursor after the last character; it is skipped on null because the length
            // is needed.
            et_nickname.setSelection(nickName.length());
        }
        // Any non-zero value checks rb_nv. Because the listener is already attached, this also
        // normalises sex: an extra of 2 ends as 1.
        if (sex == 0) {
            rb_nan.setChecked(true);
        } else {
            rb_nv.setChecked(true);
        }
        if (TextUtils.isEmpty(imgUrl)) {
            iv_avatar.setImageResource(R.drawable.default_avatar);
        } else {
            // Loads the avatar as a bitmap so that setResource can wrap it in a circular drawable
            // before it is shown.
            Glide.with(getApplicationContext())
                    .load(imgUrl)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(iv_avatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            iv_avatar.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.register_text_confirm:
                saveProfile();
                break;
            default:
                break;
        }
    }

    /**
     * 保存到服务器和本地
     */
    private void saveProfile() {
        // Trimmed so that a name made only of spaces counts as empty and is refused.
        final String name = et_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showNormalShortToast(this, "昵称不能为空");
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            // A JSONException here is only printed, so the request still goes out with whatever
            // keys were already put.
            jo.put("userphone", MySelfInfo.getInstance().getId());
            jo.put("username", name);
            jo.put("sex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fields travel as one JSON string in the query parameter data, not as separate
        // parameters.
        OkHttpUtils.get()
                .url(OKhttpHelper.SAVE_MESSAGE)
                .addParams("data", jo.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNormalShortToast(EditProfileActivity.this, "保存失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only code 200 counts as success. Any other code, or a reply that
                            // fails to parse, falls through to the failure toast after the try
                            // block.
                            if (jsonObject.getInt("code") == 200) {
                                MySelfInfo.getInstance().setNickName(name);
                                MySelfInfo.getInstance().writeToCache(EditProfileActivity.this);
                                // IM 资料里的昵称也要改，否则回到“我”页时又被旧昵称覆盖
                                TIMFriendshipManager.getInstance().setNickName(name, new TIMCallBack() {
                                    @Override
                                    public void onError(int i, String s) {
                                        Log.d(TAG, "setNickName onError: " + i + " " + s);
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                                ToastUtil.showNormalShortToast(EditProfileActivity.this, "保存成功");
                                finish();
                                // Returning skips the failure toast below.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showNormalShortToast(EditProfileActivity.this, "保存失败");
                    }
                });
    }
}
