package com.lanbelix.qinmi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbelix.qinmi.backend.BackendServer;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh backend replacement on a loopback port, and the app is pointed at it
 * with the qinmi.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() {
        server = BackendServer.start(0);
        System.setProperty("qinmi.server", "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopBackend() {
        TIMManager.getInstance().logout(IGNORE);
        MySelfInfo.getInstance().clearCache(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /** Offline: the app's backend calls go to a closed port and fail as with no network. */
    protected void offline(boolean offline) {
        System.setProperty("qinmi.server", "127.0.0.1:" + (offline ? 1 : server.getPort()));
    }

    /** Calls the backend directly (test setup and checks), as the app does: GET with data. */
    protected JsonObject backend(String name, String json) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/qinmi/" + name + "?data="
                + URLEncoder.encode(json, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            String body = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** A user that has logged in once on the backend; answers the login's result. */
    protected JsonObject register(String phone) throws Exception {
        backend("getValidateCode", "{\"userphone\":\"" + phone + "\"}");
        String code = server.smsCode(phone);
        return backend("login", "{\"userphone\":\"" + phone + "\",\"validateCode\":\"" + code
                + "\",\"registerRationId\":\"\"}").getAsJsonObject("result");
    }

    /** The app's state after a login of phone: MySelfInfo cached and the IM signed in. */
    protected void signIn(String phone) throws Exception {
        String sig = register(phone).get("userSign").getAsString();
        MySelfInfo me = MySelfInfo.getInstance();
        me.setId(phone);
        me.setNickName(phone);
        me.setUserSig(sig);
        me.writeToCache(RuntimeEnvironment.getApplication());
        TIMUser user = new TIMUser();
        user.setIdentifier(phone);
        TIMManager.getInstance().login(0, user, sig, IGNORE);
    }

    /** Runs the main looper until the condition holds (backend answers come from other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets pending backend calls finish and their answers run on the main looper. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static final TIMCallBack IGNORE = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess() {
        }
    };
}
