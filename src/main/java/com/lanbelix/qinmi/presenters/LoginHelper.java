/*
 * Runs the sign-in chain: an HTTP login by phone and code, or a third-party login, then an IM SDK
 * login, then the audio-video context start. On a 200 reply, either login stores realName and
 * idCard in shared preferences, fills the MySelfInfo singleton with id, nickname and signature,
 * and passes that signature to imLogin. Only after the IM login succeeds does startAVSDK report
 * loginSucc; the nickname and face URL are then pushed to the IM profile. Logout runs the reverse
 * order: IM logout, cache clear, AV stop, logoutSucc. The constructor used decides which view gets
 * callbacks, and onDestory nulls them so late callbacks are dropped.
 */
package com.lanbelix.qinmi.presenters;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.avcontrollers.QavsdkControl;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.viewinface.LoginView;
import com.lanbelix.qinmi.presenters.viewinface.LogoutView;
import com.lanbelix.qinmi.utils.SharePrefUtil;
import com.lanbelix.qinmi.utils.SxbLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper extends Presenter {
    private static final String TAG = LoginHelper.class.getSimpleName();
    // IM SDK app id and account type (set to the real values)
    private static final int SDK_APPID = 0;
    /**
     * These two constants feed the TIMUser as strings, the TIMManager login as an int, and the AV
     * config, so all three must agree.
     */
    private static final int ACCOUNT_TYPE = 0;
    private Context mContext;
    /**
     * Set only by the LoginView constructor; with the other constructors every loginFail and
     * loginSucc call is skipped.
     */
    private LoginView mLoginView;
    private LogoutView mLogoutView;
    private int RoomId = -1;

    public LoginHelper(Context context) {
        mContext = context;
    }

    public LoginHelper(Context context, LoginView loginView) {
        mContext = context;
        mLoginView = loginView;
    }

    public LoginHelper(Context context, LogoutView logoutView) {
        mContext = context;
        mLogoutView = logoutView;
    }

    @Override
    public void onDestory() {
        mLoginView = null;
        mLogoutView = null;
        mContext = null;
    }

    public void login(final String phone,
                      final String validateCode,
                      final String registerRationId) {
        Log.d(TAG, "login: ------" + phone);
        Log.d(TAG, "login: ------");
        // A failing put is only printed, and the request is still sent with whatever fields were
        // already added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userphone", phone);
            jsonObject.put("validateCode", validateCode);
            jsonObject.put("registerRationId", registerRationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .get()
                .url(OKhttpHelper.LOGIN)
                .addParams("data", jsonObject.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (mLoginView != null) {
                            mLoginView.loginFail();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Only code 200 continues; any other code, a missing key or a parse
                            // error falls through to loginFail below.
                            if (jsonObject.getInt("code") == 200) {
                                JSONObject resultObject = jsonObject.getJSONObject("result");
                                JSONObject userInfo = resultObject.getJSONObject("userinfo");
                                String realName = userInfo.getString("realName");
                                String username = userInfo.getString("username");
                                String idCard = userInfo.getString("idCard");
                                SharePrefUtil.saveString(QinMiApplication.getContext(), "realName", realName);
                                SharePrefUtil.saveString(QinMiApplication.getContext(), "idCard", idCard);

                                String userSign = resultObject.getString("userSign");
                                // Unlike loginThird, the avatar is not stored in MySelfInfo here;
                                // it reaches the IM profile only through imLogin.
                                String headimagepath = userInfo.getString("headimagepath");

                                Log.d(TAG, "onResponse: ----------");
                                MySelfInfo.getInstance().setId(phone);
                                MySelfInfo.getInstance().setNickName(username);
                                Log.d(TAG, "devtag: ----------" + username);
                                Log.d(TAG, "-------------------------------/////" + username);
                                MySelfInfo.getInstance().setUserSig(userSign);
                                // The return skips the loginFail call. Success is not reported
                                // here: loginSucc comes later from startAVSDK, and an IM login
                                // failure only shows a toast, so the view then gets neither
                                // callback.
                                imLogin(phone, userSign, username, headimagepath);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mLoginView != null) {
                            mLoginView.loginFail();
                        }
                    }
                });
    }

    /**
     * Same flow as login, but the server-side account is created or found from the third-party
     * profile, and the caller's phone becomes the identifier.
     */
    public void loginThird(final String userphone, final String username,
                           final int sex, final String headimagepath,
                           final String registerRationId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userphone", userphone);
            jsonObject.put("username", username);
            jsonObject.put("sex", sex);
            jsonObject.put("headimagepath", headimagepath);
            jsonObject.put("registerRationId", registerRationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .get()
                .url(OKhttpHelper.LOGIN_THIRD)
                .addParams("data", jsonObject.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (mLoginView != null) {
                            mLoginView.loginFail();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("code") == 200) {
                                JSONObject jsonObject = object.getJSONObject("result");
                                JSONObject result = jsonObject.getJSONObject("userinfo");
                                Log.d(TAG, "-------------------------------/////" + result.toString());
                                String realName = result.getString("realName");
                                // This local shadows the username argument, so the nickname stored
                                // and sent to the IM profile is the server's, not the one passed
                                // in.
                                String username = result.getString("username");
                                String idCard = result.getString("idCard");

                                // The avatar comes from the caller's argument, not from the
                                // response, and the same argument is later sent as the IM face
                                // URL.
                                MySelfInfo.getInstance().setAvatar(headimagepath);
                                SharePrefUtil.saveString(QinMiApplication.getContext(), "realName", realName);
                                SharePrefUtil.saveString(QinMiApplication.getContext(), "idCard", idCard);

                                String userSign = jsonObject.getString("userSign");
                                Log.d(TAG, "onResponse: ----------");
                                MySelfInfo.getInstance().setId(userphone);
                                MySelfInfo.getInstance().setNickName(username);
                                Log.d(TAG, "devtag: ----------" + username);
                                Log.d(TAG, "-------------------------------/////" + username);
                                MySelfInfo.getInstance().setUserSig(userSign);
                                imLogin(userphone, userSign, username, headimagepath);
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mLoginView != null) {
                            mLoginView.loginFail();
                        }
                    }
                });
    }

    /**
     * Precondition: MySelfInfo must already hold the id and signature, because startAVSDK reads
     * them from there rather than from these arguments.
     */
    public void imLogin(final String identify, final String userSig, final String username, final String headimagepath) {
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(SDK_APPID));
        user.setIdentifier(identify);
        TIMManager.getInstance().login(SDK_APPID, user, userSig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // The context is null after onDestory, so a late failure is silently dropped.
                if (mContext != null) {
                    Toast.makeText(mContext, "登陆失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "keypath IMLogin succ !");
                // The room-number fetch runs on its own thread, so startAVSDK and loginSucc
                // proceed without waiting for it.
                getMyRoomNum();
                startAVSDK();

                // These profile updates start after loginSucc has already been reported, and their
                // failures are ignored.
                TIMFriendshipManager.getInstance().setNickName(username, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {

                    }
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess() called with: ------------------------------");
                    }
                });
                TIMFriendshipManager.getInstance().setFaceUrl(headimagepath, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {

                    }
                    @Override
                    public void onSuccess() {

                    }
                });
            }
        });
    }

    public void imLogout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // On failure only a log line is written; the cache is kept, the AV context keeps
                // running and logoutSucc is never sent.
                SxbLog.e(TAG, "IMLogout fail ：" + i + " msg " + s);
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "IMLogout succ !");
                MySelfInfo.getInstance().clearCache(mContext);
                stopAVSDK();
            }
        });
    }

    private void getMyRoomNum() {
        // -1 marks a room number not yet known, so the fetch happens only once per cached session.
        if (MySelfInfo.getInstance().getMyRoomNum() == -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OKhttpHelper.getInstance().getMyRoomId(mContext, MySelfInfo.getInstance().getId());
                }
            }).start();
        }
    }


    private void startAVSDK() {
        // The id and signature come from the values the login callbacks stored in MySelfInfo, with
        // the account type converted to a string.
        QavsdkControl.getInstance().setAvConfig(SDK_APPID, ACCOUNT_TYPE + "", MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getUserSig());
        QavsdkControl.getInstance().startContext();
        // loginSucc is sent only after startContext returns and only if a LoginView was supplied.
        if (mLoginView != null) {
            mLoginView.loginSucc();
        }
    }

    /**
     * Public, so the AV context can be stopped without an IM logout; logoutSucc is still sent when
     * a LogoutView was supplied.
     */
    public void stopAVSDK() {
        QavsdkControl.getInstance().stopContext();
        if (mLogoutView != null) {
            mLogoutView.logoutSucc();
        }
    }


}
