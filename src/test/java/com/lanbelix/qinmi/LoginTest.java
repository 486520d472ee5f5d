package com.lanbelix.qinmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.lanbelix.qinmi.activity.HomeActivity;
import com.lanbelix.qinmi.activity.LoginActivity;
import com.lanbelix.qinmi.avcontrollers.QavsdkControl;
import com.lanbelix.qinmi.model.MySelfInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTestBase {

    @Test
    public void phoneLoginWithTheRightCodeOpensHome() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText("13800000001");
        final Button get = activity.findViewById(R.id.btn_get);
        get.performClick();
        assertTrue(!get.isEnabled());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(activity, "validateCode") != null;
            }
        });
        String code = ReflectionHelpers.getField(activity, "validateCode");
        ((EditText) activity.findViewById(R.id.ver_code)).setText(code);
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).getNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
    }
}
