/*
 * Real-name verification screen. The user enters a name and an ID card number. On confirm the
 * input is checked, then sent with the current user's id to OKhttpHelper.authMessage, saved to
 * shared preferences, and the screen closes. Each failed check shows a toast and keeps the screen
 * open.
 */
package com.lanbelix.qinmi.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.IdCardCheckUtil;
import com.lanbelix.qinmi.utils.SharePrefUtil;
import com.lanbelix.qinmi.utils.ToastUtil;

/**
 * 实名认证
 */

public class AuthActiivty extends BaseActivity {
    TextView register_text_confirm;
    EditText et_name;
    EditText et_idcard;
    TextView tv_title_bar_title;

    @Override
    protected int getLyoutResID() {
        return R.layout.actiivty_authen;
    }

    @Override
    protected void initView() {
        register_text_confirm = (TextView) findViewById(R.id.register_text_confirm);
        et_name = (EditText) findViewById(R.id.et_name);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);

    }

    @Override
    protected void initListener() {
        register_text_confirm.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        tv_title_bar_title.setText("实名认证");
        register_text_confirm.setText("完成");
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.register_text_confirm:
                Log.d("tracer", "processClick: ---------------------------");
                String realName = et_name.getText().toString();
                String idCard = et_idcard.getText().toString();

                // Both validators run before the empty checks; a number passes if either the 18 or
                // the 15 variant accepts it.
                boolean valid18 = IdCardCheckUtil.validateIdCard18(idCard);
                boolean valid15 = IdCardCheckUtil.validateIdCard15(idCard);
                // Checks run in the order name empty, ID empty, ID format, and the first failure
                // breaks out of the switch, so each click shows at most one toast.
                if (TextUtils.isEmpty(realName)) {
                    ToastUtil.showNormalShortToast(this, "姓名不能为空");
                    break;
                }

                if (TextUtils.isEmpty(idCard)) {
                    ToastUtil.showNormalShortToast(this, "身份证不能为空");
                    break;
                }

                if (!valid18 && !valid15) {
                    ToastUtil.showNormalShortToast(this.getApplicationContext(), "身份证号不合法");
                    break;
                }
                // Preferences are written under "realName" and "idCard", and the activity finishes
                // straight after authMessage returns; this method does not check the outcome of
                // the request.
                String id = MySelfInfo.getInstance().getId();
                OKhttpHelper.getInstance().authMessage(this,idCard,realName,id);
                SharePrefUtil.saveString(QinMiApplication.getContext(), "realName", realName);
                SharePrefUtil.saveString(QinMiApplication.getContext(), "idCard", idCard);
                finish();
                break;
        }

    }
}
