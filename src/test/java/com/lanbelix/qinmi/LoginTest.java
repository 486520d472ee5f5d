/*
 * Drives the login screen end to end under Robolectric. Each test launches LoginActivity through
 * the package's launcher intent and fills the phone and code fields. It then polls with waitUntil
 * until the server has recorded an SMS code or the activity has started its next screen. Success
 * is judged by several signals together: the home intent, the activity finishing, the toast text,
 * the IM login user, and the room number loaded into the MySelfInfo singleton. QavsdkControl and
 * the ShareSDK signed-in accounts are process-wide singletons, so the @After hook resets both and
 * one test's sign-in does not carry into the next.
 */
package com.lanbelix.qinmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.JsonObject;
import com.lanbelix.qinmi.activity.HomeActivity;
import com.lanbelix.qinmi.activity.LoginActivity;
import com.lanbelix.qinmi.activity.ServiceActivity;
import com.lanbelix.qinmi.avcontrollers.QavsdkControl;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.LoginHelper;
import com.lanbelix.qinmi.presenters.viewinface.LoginView;
import com.lanbelix.qinmi.presenters.viewinface.LogoutView;
import com.lanbelix.qinmi.utils.SharePrefUtil;
import com.tencent.TIMManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    /**
     * Robolectric's application for this run. The launcher lookup, cache writes and SharePrefUtil
     * reads all go through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, including failed ones. Stopping the AV context lets hasAVContext
     * assertions start from false. Clearing all three platform accounts keeps a leftover account
     * from being picked up by a later third-party login tap.
     */
    @After
    public void resetStandIns() {
        QavsdkControl.getInstance().stopContext();
        for (String platform : new String[]{Wechat.NAME, QQ.NAME, SinaWeibo.NAME}) {
            ShareSDK.setSignedInAccount(platform, null, null, null, null);
        }
    }

    private LoginActivity launch() {
        // The launcher intent is resolved from the package itself, so these tests also check that
        // LoginActivity is the entry point the manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume. By the time this returns, the views exist and any
        // automatic login from a cached user has already begun.
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Types the phone and taps the get-code button, then polls the server until it holds a code
     * for that phone. The code is returned so the caller can type it, or deliberately type
     * something else.
     */
    private String requestCode(LoginActivity activity, final String phone) throws Exception {
        type(activity, R.id.username, phone);
        activity.findViewById(R.id.btn_get).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.smsCode(phone) != null;
            }
        });
        return server.smsCode(phone);
    }

    /**
     * getNextStartedActivity removes the intent it returns. The array keeps the one seen on the
     * successful polling pass, because calling it again afterwards would give null.
     */
    private static Intent waitForStart(final LoginActivity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Reads the user's avRoomId straight from the backend, then waits until MySelfInfo holds the
     * same number. This shows the app fetched its own room after logging in.
     */
    private void waitForOwnRoom(String uid) throws Exception {
        final int roomId = backend("userAvRoomId", "{\"uid\":\"" + uid + "\"}")
                .getAsJsonObject("result").get("avRoomId").getAsInt();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MySelfInfo.getInstance().getMyRoomNum() == roomId;
            }
        });
    }

    private static void assertHome(LoginActivity activity, Intent started) {
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * First launch has no cached user, so the login form is inflated. Second launch finds a cached
     * user and skips the form.
     */
    @Test
    public void launcherShowsFormOrLogsCachedUserStraightIn() throws Exception {
        assertTrue(app instanceof QinMiApplication);
        assertNotNull(launch().findViewById(R.id.btn_login));

        // register returns the user's signature, which is cached so the automatic login has a
        // usable sig.
        String sig = register("13800000010").get("userSign").getAsString();
        MySelfInfo me = MySelfInfo.getInstance();
        me.setId("13800000010");
        me.setNickName("老王");
        me.setUserSig(sig);
        me.writeToCache(app);
        // Only the in-memory id is cleared. The second launch can then find the user only by
        // reading back what writeToCache stored.
        me.setId(null);
        LoginActivity activity = launch();
        // A null login button shows the form was never set up and the activity went straight to
        // automatic login.
        assertNull(activity.findViewById(R.id.btn_login));
        assertHome(activity, waitForStart(activity));
        assertEquals("老王 登陆成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000010", TIMManager.getInstance().getLoginUser());
        waitForOwnRoom("13800000010");
    }

    @Test
    public void getCodeStartsSixtySecondCountdown() throws Exception {
        LoginActivity activity = launch();
        Button get = activity.findViewById(R.id.btn_get);
        String code = requestCode(activity, "13800000020");
        // The button is disabled as soon as the request goes out.
        assertFalse(get.isEnabled());
        // The same code is fed to the backend's login call directly; a 200 answer proves the code
        // the app requested is valid.
        assertEquals(200, backend("login", "{\"userphone\":\"13800000020\",\"validateCode\":\"" + code
                + "\",\"registerRationId\":\"\"}").get("code").getAsInt());

        // idleFor advances the main looper's clock. One second in, the countdown reads 59 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", get.getText().toString());
        // Another 60 seconds, 61 in all, runs the countdown past zero. The original label and the
        // enabled state come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("发送验证码", get.getText().toString());
        assertTrue(get.isEnabled());
    }

    @Test
    public void phoneLoginWithTheRightCodeOpensHome() throws Exception {
        String phone = "13800000001";
        register(phone);
        // Gives the user a nickname so the success toast can be checked against it.
        backend("saveUser", "{\"userphone\":\"" + phone + "\",\"username\":\"小李\"}");

        LoginActivity activity = launch();
        type(activity, R.id.ver_code, requestCode(activity, phone));
        activity.findViewById(R.id.btn_login).performClick();
        assertHome(activity, waitForStart(activity));
        assertEquals("小李 登陆成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, TIMManager.getInstance().getLoginUser());
        assertTrue(QavsdkControl.getInstance().hasAVContext());
        waitForOwnRoom(phone);
        // A successful login leaves the phone stored under the userId preference.
        assertEquals(phone, SharePrefUtil.getString(app, "userId", null));
    }

    /**
     * Checks each rejection in turn: no phone for get-code, no phone for login, no code, a code
     * never requested, a wrong code, and the right code while offline. None of them starts home or
     * logs into IM.
     */
    @Test
    public void loginFormErrorBranchesShowToastsAndStay() throws Exception {
        LoginActivity activity = launch();
        activity.findViewById(R.id.btn_get).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Get-code stays enabled when it was refused, so no countdown started.
        assertTrue(activity.findViewById(R.id.btn_get).isEnabled());

        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.username, "13800000030");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("安全码不能为空", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.ver_code, "123456");
        activity.findViewById(R.id.btn_login).performClick();
        waitForToast("登陆失败");

        String code = requestCode(activity, "13800000030");
        ShadowToast.reset();
        // Picks a code that is guaranteed to differ from the issued one. For example, an issued
        // 000000 makes the test type 000001; any other issued code makes it type 000000.
        type(activity, R.id.ver_code, code.equals("000000") ? "000001" : "000000");
        activity.findViewById(R.id.btn_login).performClick();
        waitForToast("登陆失败");

        // Now the correct code is typed, so only the network failure can cause the login to fail.
        offline(true);
        ShadowToast.reset();
        type(activity, R.id.ver_code, code);
        activity.findViewById(R.id.btn_login).performClick();
        waitForToast("登陆失败");
        // settle lets any late reply land before checking that nothing was started.
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void thirdPartyLoginsCarryThePlatformAccount() throws Exception {
        // Each row lists: platform name, account id, nickname, avatar, the gender string given to
        // ShareSDK, the sex number the backend should store, and the in-progress toast. In these
        // rows "m" pairs with 0 and "f" with 1.
        String[][] cases = {
                {Wechat.NAME, "wx-openid-1", "微信用户", "http://img/wx.png", "m", "0", "微信登陆中"},
                {QQ.NAME, "qq-openid-1", "企鹅用户", "http://img/qq.png", "f", "1", "QQ登陆中"},
                {SinaWeibo.NAME, "wb-uid-1", "微博用户", "http://img/wb.png", "f", "1", "微博登陆中"}};
        int[] buttons = {R.id.btn_login_by_wechat, R.id.btn_login_by_qq, R.id.btn_login_by_weibo};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // The account is seeded before launch, so tapping the platform button finds it already
            // signed in.
            ShareSDK.setSignedInAccount(c[0], c[1], c[2], c[3], c[4]);
            LoginActivity activity = launch();
            activity.findViewById(buttons[i]).performClick();
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
            assertHome(activity, waitForStart(activity));
            assertEquals(c[2] + " 登陆成功", ShadowToast.getTextOfLatestToast());
            // The platform account id becomes the IM login user.
            assertEquals(c[1], TIMManager.getInstance().getLoginUser());
            assertEquals(c[3], MySelfInfo.getInstance().getAvatar());

            // The backend stores the account id as the user's phone field, so it can be queried by
            // that id.
            JsonObject user = backend("queryUser", "{\"userphone\":\"" + c[1] + "\"}").getAsJsonObject("result");
            assertEquals(c[2], user.get("username").getAsString());
            assertEquals(Integer.parseInt(c[5]), user.get("sex").getAsInt());
            assertEquals(c[3], user.get("headimagepath").getAsString());
            waitForOwnRoom(c[1]);

            // Ends the IM session so the next platform starts logged out.
            new LoginHelper(app).imLogout();
        }
    }

    @Test
    public void termsOpenTheUserProtocol() throws Exception {
        LoginActivity login = launch();
        login.findViewById(R.id.tv_service).performClick();
        // The intent is read right after the click without waiting, so the service screen opens
        // synchronously.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), started.getComponent().getClassName());

        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, started).setup().get();
        assertEquals("服务协议", ((TextView) activity.findViewById(R.id.tv_title_bar_title)).getText().toString());
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/UserProtocol.html", shadowOf(web).getLastLoadedUrl());
        // Reading one byte succeeds only if the HTML asset is packaged and not empty.
        assertTrue(activity.getAssets().open("UserProtocol.html").read() >= 0);
    }

    @Test
    public void loginFailuresNeverReachHome() throws Exception {
        final boolean[] succeeded = new boolean[1];
        LoginView view = new LoginView() {
            @Override
            public void loginSucc() {
                succeeded[0] = true;
            }

            @Override
            public void loginFail() {
            }
        };
        // The code was never requested for this phone, so the backend refuses it and loginSucc
        // must not run.
        new LoginHelper(app, view).login("13800000040", "000000", "");
        settle();
        assertFalse(succeeded[0]);
        assertNull(TIMManager.getInstance().getLoginUser());

        MySelfInfo me = MySelfInfo.getInstance();
        me.setId("13800000040");
        me.setNickName("无签名");
        // An empty signature makes the automatic login on the next launch fail.
        me.setUserSig("");
        me.writeToCache(app);
        LoginActivity activity = launch();
        // The failure toast is already showing when setup returns, before any settle.
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No AV context is created when login fails.
        assertFalse(QavsdkControl.getInstance().hasAVContext());
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    /**
     * Checks imLogout twice. The first call has an IM session, and the callback runs once and
     * clears the IM user, the id, the stored preference and the AV context. The second call has no
     * session, so the callback is not called and the cached id survives.
     */
    @Test
    public void imLogoutEndsTheSessionOnlyWhenLoggedIn() throws Exception {
        final int[] logouts = new int[1];
        LogoutView view = new LogoutView() {
            @Override
            public void logoutSucc() {
                logouts[0]++;
            }

            @Override
            public void logoutFail() {
            }
        };
        signIn("13800000050");
        // Starts an AV context with the signed-in user's sig so the logout can be seen tearing it
        // down.
        QavsdkControl.getInstance().setAvConfig(0, "0", "13800000050", MySelfInfo.getInstance().getUserSig());
        QavsdkControl.getInstance().startContext();

        new LoginHelper(app, view).imLogout();
        assertEquals(1, logouts[0]);
        assertNull(TIMManager.getInstance().getLoginUser());
        assertNull(MySelfInfo.getInstance().getId());
        assertNull(SharePrefUtil.getString(app, "userId", null));
        assertFalse(QavsdkControl.getInstance().hasAVContext());

        MySelfInfo.getInstance().setId("13800000051");
        MySelfInfo.getInstance().writeToCache(app);
        new LoginHelper(app, view).imLogout();
        // The count is still one: without an IM login, logoutSucc is not reached.
        assertEquals(1, logouts[0]);
        assertEquals("13800000051", SharePrefUtil.getString(app, "userId", null));
    }
}
