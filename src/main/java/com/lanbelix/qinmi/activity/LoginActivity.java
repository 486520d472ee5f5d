/*
 * Handles sign-in by phone and SMS code, or through a WeChat, QQ or Weibo account fetched with
 * ShareSDK. onCreate first loads the cached profile. If it holds an id, the form is skipped and
 * the cached credentials go straight to LoginHelper.imLogin. Otherwise the form is shown and
 * onClick sends each button to its path. Phone login goes through mLoginHeloper.login, and
 * third-party login ends in onComplete, which calls loginThird. loginSucc and loginFail are
 * LoginView methods; on success the user moves to HomeActivity and this screen closes.
 */
package com.lanbelix.qinmi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.LoginHelper;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.presenters.viewinface.LoginView;
import com.lanbelix.qinmi.utils.SxbLog;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,LoginView,PlatformActionListener {

	private static final String TAG = LoginActivity.class.getSimpleName();

	EditText mUserName;// 手机号码
	EditText mVerCode;// 安全码
	Button mBtnLogin;// 登录按钮
	Button btn_get;// 获得验证码
	TextView btn_login_by_wechat;// 微信登陆
	TextView btn_login_by_qq;// qq登录
	TextView btn_login_by_weibo;// weibo登录
	TextView tv_service;// 服务条款

	private LoginHelper mLoginHeloper;

	private String registrationID;

	private String regId;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Sixty-second cooldown ticking once a second. The button shows the whole seconds left, so 45
	 * 000 ms remaining reads "45秒"; onFinish enables the button again.
	 */
	CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btn_get.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			btn_get.setEnabled(true);
			btn_get.setText("发送验证码");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SxbLog.i(TAG, "LoginActivity onCreate");
		ShareSDK.initSDK(this);
		mLoginHeloper = new LoginHelper(this, this);
		// The cache must be loaded before needLogin, which reads the cached id.
		MySelfInfo.getInstance().getCache(getApplicationContext());
		// No layout is set on the cached-login path, so the view fields stay null there.
		if (needLogin()) {
			setContentView(R.layout.actiivity_login);
			mBtnLogin = (Button) findViewById(R.id.btn_login);
			btn_get = (Button) findViewById(R.id.btn_get);
			mUserName = (EditText) findViewById(R.id.username);
			mVerCode = (EditText) findViewById(R.id.ver_code);
			tv_service = (TextView) findViewById(R.id.tv_service);
			
			btn_login_by_wechat = (TextView) findViewById(R.id.btn_login_by_wechat);
			btn_login_by_qq = (TextView) findViewById(R.id.btn_login_by_qq);
			btn_login_by_weibo = (TextView) findViewById(R.id.btn_login_by_weibo);
			
			btn_login_by_wechat.setOnClickListener(this);
			btn_login_by_qq.setOnClickListener(this);
			btn_login_by_weibo.setOnClickListener(this);
			mBtnLogin.setOnClickListener(this);
			btn_get.setOnClickListener(this);
			tv_service.setOnClickListener(this);
		} else {
			SxbLog.i(TAG, "LoginActivity onCreate");
			// Signs in again with the stored id, signature, nickname and avatar, without any user
			// input.
			mLoginHeloper.imLogin(MySelfInfo.getInstance().getId(),MySelfInfo.getInstance().getUserSig(),MySelfInfo.getInstance().getNickName(),MySelfInfo.getInstance().getAvatar());
		}
		// The push registration id is read once here and passed with every later login request,
		// phone or third-party.
		registrationID = JPushInterface.getRegistrationID(this);
		QinMiApplication.getInstance().addActivity(this);

	}
	@Override
	protected void onDestroy() {
		QinMiApplication.getInstance().removeActivity(this);
		super.onDestroy();
		// Stops the countdown so its onTick does not touch the button after the activity is
		// destroyed.
		timer.cancel();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_get:// 获得验证码
			String phone = mUserName.getText().toString();
			if (!TextUtils.isEmpty(phone)) {
				// The button is disabled before the request; only the timer's onFinish, natural or
				// forced by a failed request, enables it again.
				view.setEnabled(false);
				timer.start();
				get(phone);
			} else {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_login:// 登录
			if (TextUtils.isEmpty(mUserName.getText())) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(mVerCode.getText())) {
				Toast.makeText(this, "安全码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String verCode = mVerCode.getText().toString();
			// Only emptiness is checked here; any format rules for the number or code are left to
			// LoginHelper or the server.
			mLoginHeloper.login(mUserName.getText().toString(), verCode, registrationID);

			break;
		case R.id.btn_login_by_wechat:// 微信登陆
			ToastUtil.showNormalShortToast(this, "微信登陆中");
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			// Removing a stored account forces a fresh authorization, so a different account can
			// be picked each time.
			if (wechat.isValid()) wechat.removeAccount();
			authorize(wechat,registrationID);
			break;
		case R.id.btn_login_by_qq:// QQ登录
			ToastUtil.showNormalShortToast(this, "QQ登陆中");
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			if (qq.isValid()) qq.removeAccount();
			authorize(qq,registrationID);
			break;
		case R.id.btn_login_by_weibo:// WeiBo登录
			ToastUtil.showNormalShortToast(this, "微博登陆中");
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			if (sina.isValid()) sina.removeAccount();
			authorize(sina,registrationID);
			break;
		case R.id.tv_service:// 服务条款
			Intent intent = new Intent(this, ServiceActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 第三方登录 授权
	 *
	 * @param plat
	 */
	private void authorize(Platform plat, String registrationID) {
		// This activity receives the ShareSDK result in onComplete, onError or onCancel.
		plat.setPlatformActionListener(this);
		if (plat.isClientValid()) {
			// 客户端可用，使用SSO授权
			plat.SSOSetting(false);
		} else {
			// 客户端不可用，使用Web授权
			plat.SSOSetting(true);
		}

		//authorize与showUser单独调用一个即可
		plat.showUser(null);
	}

	/**
	 * Login is required exactly when the cached profile has no id.
	 */
	public boolean needLogin() {
		return MySelfInfo.getInstance().getId() == null;
	}

	// ---------------------------------------------获取验证码---------------------------------------//
	private void get(String phone) {

		JSONObject jo = new JSONObject();
		try {
			jo.put("userphone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpUtils.get().url(OKhttpHelper.GET_VALIDATE_CODE).addParams("data", jo.toString()).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// Cancelling stops the ticks, and calling onFinish by hand restores the
						// button at once instead of after the full minute.
						timer.cancel();
						timer.onFinish();
						ToastUtil.showNormalShortToast(LoginActivity.this, "网络错误");
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A 200 code only means the SMS was sent; the code itself is never
							// returned to or stored by the app.
							if (jsonObject.getInt("code") == 200) {
								// 验证码由后台以短信发到手机，登录时由后台核对
								Log.d(TAG, "get: ----------------validate code sent");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Finishing removes the login screen from the back stack, so Back from HomeActivity does not
	 * return here.
	 */
	private void jumpIntoHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Passes the user id to the analytics sign-in before the greeting and the switch to the home
	 * screen.
	 */
	public void loginSucc() {
		MobclickAgent.onProfileSignIn(MySelfInfo.getInstance().getId());
		Toast.makeText(LoginActivity.this, MySelfInfo.getInstance().getNickName()+" 登陆成功", Toast.LENGTH_SHORT).show();
		jumpIntoHomeActivity();
	}

	public void loginFail() {
		ToastUtil.showNormalShortToast(this, "登陆失败");
	}

	// ----------------------------------------第三方登录回调-----------------------------------//
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action from showUser is handled; any other action is ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			PlatformDb platDB = platform.getDb();// 获取数平台数据DB

			// 通用字段
			String userId = platform.getDb().getUserId();
			String profile_image_url = platDB.getUserIcon();
			String name = platDB.getUserName();
			String sex = platDB.getUserGender();
			int gender;
			// Gender is 0 only for the exact string "m"; any other value, including null or an
			// empty string, maps to 1.
			if ("m".equals(sex)) {
				gender = 0;
			} else {
				gender = 1;
			}
			Log.d(TAG, "onComplete: ---------------------------------------------");
			Log.d(TAG, "authorize: ------------" + profile_image_url);
			Log.d(TAG, "authorize: ------------" + name);
			Log.d(TAG, "authorize: ------------" + name);
			Log.d(TAG, "authorize: ------------" + userId);

			// Hands the platform's user id, name, gender code and avatar to LoginHelper, along
			// with the push id.
			mLoginHeloper.loginThird(userId, name, gender, profile_image_url, registrationID);
		}
	}

	/**
	 * Platform errors and user cancels are ignored, with no toast or reset.
	 */
	@Override
	public void onError(Platform platform, int i, Throwable throwable) {

	}

	@Override
	public void onCancel(Platform platform, int i) {

	}
}
