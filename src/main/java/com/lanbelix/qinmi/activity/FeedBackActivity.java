/*
 * Feedback screen. The user types text while a live counter shows the length against 500, then
 * taps confirm. The text is sent with the stored user id as a JSON "data" query parameter on a GET
 * request. The HTTP callback never touches views directly: it posts message 1 (success) or 2
 * (failure) to mHandler, which shows either a success dialog that closes the screen or an error
 * toast. A two-second guard on the confirm button stops repeated submissions.
 */
package com.lanbelix.qinmi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.utils.SharePrefUtil;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private TextView tv_title;
    private TextView tv_confirm;
    private EditText ed_inputBack;
    private TextView tv_num;
    private String userId;
    private long lastClick;
    private String content;


    /**
     * Built on the thread that constructs the activity, which is the main thread, so the dialogs
     * and toasts in handleMessage run on the UI thread whichever thread the HTTP callback used.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new AlertDialog.Builder(FeedBackActivity.this)
                            .setTitle(getResources().getString(R.string.dialog_message_success))
                            .setMessage(getResources().getString(R.string.action_about_app_submit_message_success))
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ed_inputBack.setText("");
                                    finish();
                                }
                            }).show();
                    break;
                // Covers transport errors and any response that is not valid JSON carrying code
                // 200.
                case 2:


                    showError(getResources().getString(R.string.action_about_app_submit_message_error));

                    break;
            }
        }
    };


    protected void showError(String ss) {
        ToastUtil.showNormalShortToast(this, ss);
    }

    @Override
    protected int getLyoutResID() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_confirm = (TextView) findViewById(R.id.register_text_confirm);

        ed_inputBack = (EditText) findViewById(R.id.mine_setting_inputBack);
        tv_num = (TextView) findViewById(R.id.mine_detail_signature_num);
    }

    @Override
    protected void initListener() {
        // Read once when the listeners are set up; if the key is absent the value is "", and that
        // empty string is still sent as userphone.
        userId = SharePrefUtil.getString(this, "userId", "");
        tv_title.setText("意见反馈");
        tv_confirm.setText("确定");
        tv_confirm.setOnClickListener(this);
        ed_inputBack.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The counter shows the current length, so 37 characters gives "37/500". Because
                // the check is num > 499, the toast fires from the 500th character on.
                int num = s.length();
                tv_num.setText(num + "/500");
                if (num > 499) {
                    ToastUtil.showNormalShortToast(FeedBackActivity.this, "昵称最大长度为500");

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.register_text_confirm:
                // lastClick starts at 0, so the first tap always passes. After a tap at time t,
                // further taps are ignored until t+2000 ms. The timestamp is updated before the
                // empty check, so an empty submit also starts the two-second window.
                if (System.currentTimeMillis() - lastClick > 2000) {
                    lastClick = System.currentTimeMillis();
                    content = ed_inputBack.getText().toString();
                    String advice = ed_inputBack.getText().toString();
                    if (TextUtils.isEmpty(advice)) {
                        ToastUtil.showNormalShortToast(this, "请您留下宝贵的建议");
                        return;
                    }
                    sendFeedback(advice);
                }

                break;

        }
    }

    /**
     * 提交意见反馈，成功发 1，失败发 2
     */
    private void sendFeedback(String advice) {
        // userphone and content go into one JSON object, and its string form is sent as the single
        // "data" parameter.
        JSONObject jo = new JSONObject();
        try {
            jo.put("userphone", userId);
            jo.put("content", advice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.get()
                .url("http://203.0.113.10:8080/qinmi/feedback")
                .addParams("data", jo.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        mHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a JSON body with integer code 200 counts as success. getInt
                            // throws JSONException when code is missing or not numeric, and that
                            // case falls through to message 2.
                            if (jsonObject.getInt("code") == 200) {
                                mHandler.sendEmptyMessage(1);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(2);
                    }
                });
    }

}
