/*
 * Shows the signed-in user's profile screen and sends taps on its rows and counters to other
 * screens. Each time the fragment resumes, it requests the user record from the server by the
 * current user's id, parses it into a UserBean, and fills in the name, ID, sex icon, level, follow
 * counts and a circular avatar. The stored userBean is shared with the click handlers. The
 * profile, shop and edit-profile screens do nothing until a fetch has succeeded. A separate
 * ProfileInfoHelper request, handled through updateProfileInfo, copies the nickname into
 * MySelfInfo and writes it to cache.
 */
package com.lanbelix.qinmi.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.activity.ChargeActivity;
import com.lanbelix.qinmi.activity.EditProfileActivity;
import com.lanbelix.qinmi.activity.FenSiActivity_1;
import com.lanbelix.qinmi.activity.LoginActivity;
import com.lanbelix.qinmi.activity.MarketActivity;
import com.lanbelix.qinmi.activity.MySelfActivity;
import com.lanbelix.qinmi.activity.SettingActivity;
import com.lanbelix.qinmi.activity.ViewerActivity;
import com.lanbelix.qinmi.base.bean.UserBean;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.LoginHelper;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.presenters.ProfileInfoHelper;
import com.lanbelix.qinmi.presenters.viewinface.LogoutView;
import com.lanbelix.qinmi.presenters.viewinface.ProfileView;
import com.lanbelix.qinmi.utils.CommonUtils;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.tencent.TIMUserProfile;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile_1 extends Fragment implements View.OnClickListener, LogoutView, ProfileView {

    private static final String TAG = "wulafu";
    private LoginHelper mLoginHeloper;
    private ProfileInfoHelper mProfileHelper;
    private ImageView mAvatar;
    private TextView mProfileName;
    private TextView mProfileId;
    private RelativeLayout mBtnSet;
    ImageView iv_sex;
    TextView tv_tag_level, tv_yue, tv_mibi, tv_guanzhu, tv_fensi;
    TextView tv_title_bar_title;
    LinearLayout rl_myself;
    RelativeLayout rl_charge, rl_yu, rl_mibi;
    LinearLayout ll_shopmarket;
    /**
     * Holds the last user record parsed in onResume. It stays null until the first code-200
     * response, so every handler that reads it checks for null first.
     */
    UserBean userBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the Fragment
        // framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        mAvatar = (ImageView) view.findViewById(R.id.img_head);
        tv_title_bar_title = (TextView) view.findViewById(R.id.tv_title_bar_title);
        mProfileName = (TextView) view.findViewById(R.id.tv_name);
        mProfileId = (TextView) view.findViewById(R.id.tv_id);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        tv_tag_level = (TextView) view.findViewById(R.id.tv_tag_level);
        rl_yu = (RelativeLayout) view.findViewById(R.id.rl_yu);
        rl_myself = (LinearLayout) view.findViewById(R.id.rl_myself);
        ll_shopmarket = (LinearLayout) view.findViewById(R.id.ll_shopmarket);
        rl_mibi = (RelativeLayout) view.findViewById(R.id.rl_mibi);
        tv_guanzhu = (TextView) view.findViewById(R.id.tv_guanzhu);
        tv_fensi = (TextView) view.findViewById(R.id.tv_fensi);
        tv_yue = (TextView) view.findViewById(R.id.tv_yue);
        tv_mibi = (TextView) view.findViewById(R.id.tv_mibi);
        rl_charge = (RelativeLayout) view.findViewById(R.id.rl_charge);
        mBtnSet = (RelativeLayout) view.findViewById(R.id.rl_setting);
        // All nine clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        mBtnSet.setOnClickListener(this);
        rl_myself.setOnClickListener(this);
        ll_shopmarket.setOnClickListener(this);
        tv_guanzhu.setOnClickListener(this);
        tv_fensi.setOnClickListener(this);
        rl_yu.setOnClickListener(this);
        rl_mibi.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        rl_charge.setOnClickListener(this);
        // The fragment is passed in as the LogoutView, which is the interface behind logoutSucc
        // and logoutFail below.
        mLoginHeloper = new LoginHelper(getActivity().getApplicationContext(), this);
        // The fragment is passed in as the ProfileView. onResume uses this helper only after the
        // views exist.
        mProfileHelper = new ProfileInfoHelper(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_title_bar_title.setText("我");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: -----------------------");
        // The request body is a JSON object of the form {"userphone": <current user id>}, sent as
        // the single "data" query parameter.
        JSONObject jo = new JSONObject();
        try {
            jo.put("userphone", MySelfInfo.getInstance().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        {
            // This runs on every resume, so the screen is requested again each time the fragment
            // returns to the foreground, for example after closing one of the screens opened from
            // onClick.
            OkHttpUtils
                    .get()
                    .url(OKhttpHelper.GET_INFO)
                    .addParams("data", jo.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A network failure only shows a toast. The previous userBean and the
                            // values already on screen are kept.
                            ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "网络错误");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only code 200 updates anything. Other codes do nothing, and a
                                // missing key or malformed JSON ends in the JSONException catch
                                // below, leaving the screen unchanged.
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    Log.i(TAG, "onResponse: -------------------------" + result);
                                    // userBean is replaced before the view update is posted, so
                                    // the click handlers see the new record even if the posted
                                    // update later returns early.
                                    userBean = new Gson().fromJson(result.toString(), UserBean.class);
                                    Log.i(TAG, "onResponse:--====-----==-=-=-=-= " + userBean.getAddress() + "---" + userBean.getUserphone());
                                    CommonUtils.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The response can arrive after the fragment has been
                                            // detached. This guard keeps the code from touching
                                            // views, and from giving Glide the null context that
                                            // getContext() returns when the fragment is not added.
                                            if (!isAdded()) {
                                                return;
                                            }
                                            Log.d(TAG, "run() called with: ------------" + userBean.getUsername());
                                            mProfileName.setText(userBean.getUsername());
                                            mProfileId.setText("ID:" + userBean.getQinmiId());
                                            // A sex value of 0 shows the nan icon. Any other
                                            // value, including unexpected ones, shows the nv icon.
                                            if (userBean.getSex() == 0) {
                                                iv_sex.setImageResource(R.drawable.nan);
                                            } else {
                                                iv_sex.setImageResource(R.drawable.nv);
                                            }
                                            // The labels are built by string concatenation. For
                                            // example, grade 3 gives "Lv 3", and 12 payattentions
                                            // gives "关注 12".
                                            tv_tag_level.setText("Lv " + userBean.getGrade());
                                            tv_guanzhu.setText("关注 " + userBean.getPayattentions());
                                            tv_fensi.setText("粉丝 " + userBean.getGetattentions());
                                            // A null or empty head image path falls back to the
                                            // default avatar. Otherwise Glide loads the URL as a
                                            // bitmap, center-crops it, and hands it to the custom
                                            // target below.
                                            if (TextUtils.isEmpty(userBean.getHeadimagepath())) {
                                                mAvatar.setImageResource(R.drawable.default_avatar);
                                            } else {
                                                Glide.with(getContext()).load(userBean
                                                        .getHeadimagepath()).asBitmap()
                                                        .centerCrop()
                                                        .into(new BitmapImageViewTarget(mAvatar) {
                                                            @Override
                                                            protected void setResource(Bitmap resource) {
                                                                // setResource is overridden so the loaded bitmap is
                                                                // wrapped in a circular RoundedBitmapDrawable before
                                                                // it is set, which makes the avatar appear round
                                                                // instead of as the square crop.
                                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                                        RoundedBitmapDrawableFactory.create(mAvatar.getResources(), resource);
                                                                circularBitmapDrawable.setCircular(true);
                                                                mAvatar.setImageDrawable(circularBitmapDrawable);
                                                            }
                                                        });
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
        //更新用户个人信息
        if (mProfileName != null) {
            // mProfileName is assigned in onCreateView, so this call only happens once the view
            // has been built. The nickname result is handled by updateProfileInfo.
            mProfileHelper.getMyProfile();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Opens SettingActivity with no extras.
     */
    private void enterSetProfile() {

        Intent intent = new Intent(getContext(), SettingActivity.class);
        startActivity(intent);
    }


    private void enterEditProfile() {

        // Tapping the avatar does nothing until a profile has been fetched, because the extras
        // below are read from userBean.
        if (userBean == null) {
            return;
        }
        Intent intent = new Intent(QinMiApplication.getContext(), EditProfileActivity.class);

        // Passes the avatar URL, nickname and sex under the keys imgUrl, nickName and sex.
        intent.putExtra("imgUrl", userBean.getHeadimagepath());
        intent.putExtra("nickName", userBean.getUsername());
        intent.putExtra("sex", userBean.getSex());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Cases that need profile data break out early while userBean is null. The rl_yu and
        // rl_mibi cases only show a toast and open nothing.
        switch (view.getId()) {
            case R.id.tv_fensi:
                Intent intent2 = new Intent(getContext(), FenSiActivity_1.class);
                startActivity(intent2);
                break;
            case R.id.tv_guanzhu:
                Intent intent3 = new Intent(getContext(), ViewerActivity.class);
                startActivity(intent3);
                break;
            case R.id.img_head:
                enterEditProfile();
                break;
            case R.id.rl_myself:
                if (userBean == null) {
                    break;
                }
                Intent intent4 = new Intent(getContext(), MySelfActivity.class);
                intent4.putExtra("headImage",userBean.getHeadimagepath());
                // The uid extra comes from MySelfInfo, not from userBean, and is_Host is always
                // sent as true from this screen. The remaining extras are copied from the fetched
                // record.
                intent4.putExtra("uid", MySelfInfo.getInstance().getId());
                intent4.putExtra("username",userBean.getUsername());
                intent4.putExtra("sex",userBean.getSex());
                intent4.putExtra("lv",userBean.getGrade());
                intent4.putExtra("qinmiId",userBean.getQinmiId());
                intent4.putExtra("payattention",userBean.getPayattentions());
                intent4.putExtra("fensi",userBean.getGetattentions());
                intent4.putExtra("is_Host",true);
                startActivity(intent4);
                break;
            case R.id.ll_shopmarket:
                if (userBean == null) {
                    break;
                }
                Intent intent5 = new Intent(getActivity(), MarketActivity.class);
                // Hands the shop URL from the fetched record to MarketActivity. This case uses
                // getActivity() as the Intent context instead of getContext().
                intent5.putExtra("shopUrl",userBean.getShopUrl());
                startActivity(intent5);
                break;
            case R.id.rl_yu:
                ToastUtil.showNormalShortToast(getContext(), "正在努力开发中");
                break;
            case R.id.rl_mibi:
                ToastUtil.showNormalShortToast(getContext(), "正在努力开发中");
                break;
            case R.id.rl_charge:
                Intent intent1 = new Intent(getContext(), ChargeActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_setting:
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void logoutSucc() {
        // Shows a toast, finishes the host activity, and then starts LoginActivity from this
        // fragment, in that order.
        Toast.makeText(getContext(), "Logout and quite", Toast.LENGTH_SHORT).show();
        getActivity().finish();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void logoutFail() {

    }

    @Override
    public void updateProfileInfo(TIMUserProfile profile) {
        // When the profile has no nickname, the account identifier is stored as the nickname.
        // Otherwise the nickname is stored as is.
        if (TextUtils.isEmpty(profile.getNickName())) {
            MySelfInfo.getInstance().setNickName(profile.getIdentifier());
            Log.d(TAG, "updateProfileInfo() called with: profile = [" + profile + "11111" + profile.getNickName() + "]");
        }else {
            MySelfInfo.getInstance().setNickName(profile.getNickName());
            Log.d(TAG, "updateProfileInfo() called with: profile = [" + profile+ "2222"+profile.getNickName() + "]");

        }
        // The cache is written in both branches, so MySelfInfo's stored copy always matches what
        // was just set.
        MySelfInfo.getInstance().writeToCache(getContext());
    }

    @Override
    public void updateUserInfo(int reqid, List<TIMUserProfile> userInfoList) {

    }
}
