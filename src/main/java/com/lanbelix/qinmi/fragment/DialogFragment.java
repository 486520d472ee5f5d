/*
 * Shows a user's profile card and lets the viewer report a user. onCreateView inflates the card,
 * keeps its views in fields and wires the close and report taps; onViewCreated then sends the
 * "uid" argument to OKhttpHelper.GET_INFO. When the reply has code 200, it is parsed into
 * userBean, which fills the name, ID, sex icon, level and a circular avatar on the UI thread. The
 * report tap hides the card and opens a dialog with four reasons. The chosen text goes to
 * reportMessage and is sent on confirm. The views are looked up before the network reply can use
 * them, because onCreateView runs before onViewCreated.
 */
package com.lanbelix.qinmi.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.base.bean.UserBean;
import com.lanbelix.qinmi.model.CurLiveInfo;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.CommonUtils;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.lanbelix.qinmi.views.MyRadioGroup;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogFragment extends Fragment {
    private static final String TAG = "wulafu";
    ImageView iv_sex;
    ImageView iv_image;
    TextView tv_name;
    TextView tv_level;
    TextView tv_qnmiid;
    TextView iv_report;
    /**
     * Text of the checked reason in the report dialog; it stays null until a radio button is
     * checked. It is never reset, so if the dialog is opened again, the earlier choice still
     * passes the confirm check.
     */
    String reportMessage;
    /**
     * Set from the parsed reply in onResponse, then read by the UI runnable that fills the card.
     */
    UserBean userBean;
    /**
     * Root of the inflated card; the close and report taps hide it with GONE rather than removing
     * the fragment.
     */
    View view;
    LinearLayout ll_inner;
    LinearLayout ll_close;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caller must set arguments holding a "uid" string; without arguments, getArguments()
        // returns null and this line throws.
        String uid = getArguments().getString("uid");
        // The uid is wrapped as {"userphone": uid} and sent as the single "data" query parameter.
        JSONObject jo = new JSONObject();
        try {
            jo.put("userphone", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.get().url(OKhttpHelper.GET_INFO).addParams("data", jo.toString()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "网络错误");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 200 fills the card; any other code leaves the views as inflated
                    // and shows nothing.
                    if (jsonObject.getInt("code")==200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        Log.i(TAG, "onResponse: -------------------------"+result);
                        userBean = new Gson().fromJson(result.toString(), UserBean.class);
                        Log.i(TAG, "onResponse:--====-----==-=-=-=-= "+userBean.getAddress()+"---"+userBean.getUserphone());
                        // The view updates are posted through CommonUtils.runOnUIThread so that
                        // they run on the UI thread.
                        CommonUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reply can arrive after the fragment is detached, when
                                // getActivity() would be null and Glide could not be started, so
                                // the update is dropped.
                                if (!isAdded()) {
                                    return;
                                }
                                Log.d(TAG, "run() called with: ------------" + userBean.getUsername());
                                tv_name.setText(userBean.getUsername());
                                tv_qnmiid.setText("ID:" + userBean.getQinmiId());
                                // A sex of 0 shows the nan drawable; every other value, including
                                // unknown ones, shows nv.
                                if (userBean.getSex() == 0) {
                                    iv_sex.setImageResource(R.drawable.nan);
                                } else {
                                    iv_sex.setImageResource(R.drawable.nv);
                                }
                                tv_level.setText("lv " + userBean.getGrade());
                                // TextUtils.isEmpty is true for both null and "", so a missing
                                // path also falls back to the default avatar.
                                if (TextUtils.isEmpty(userBean.getHeadimagepath())) {
                                    iv_image.setImageResource(R.drawable.default_avatar);
                                } else {
                                    // The avatar is decoded as a bitmap and center-cropped. The
                                    // custom target then wraps it in a RoundedBitmapDrawable set
                                    // to circular, so a square crop shows as a circle.
                                    Glide.with(getActivity())
                                            .load(userBean.getHeadimagepath())
                                            .asBitmap()
                                            .centerCrop()
                                            .into(new BitmapImageViewTarget(iv_image) {
                                                @Override
                                                protected void setResource(Bitmap resource) {
                                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(iv_image.getResources(), resource);
                                                    circularBitmapDrawable.setCircular(true);
                                                    iv_image.setImageDrawable(circularBitmapDrawable);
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment system adds the
        // returned view to the container itself.
        view = inflater.inflate(R.layout.activity_dialog, container, false);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        ll_close = (LinearLayout) view.findViewById(R.id.ll_close);
        ll_inner = (LinearLayout) view.findViewById(R.id.ll_inner);
        iv_report = (TextView) view.findViewById(R.id.iv_report);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_level = (TextView) view.findViewById(R.id.tv_level);
        tv_qnmiid = (TextView) view.findViewById(R.id.tv_qnmiid);
        iv_image = (ImageView) view.findViewById(R.id.iv_image);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        iv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is hidden before the report dialog opens, and nothing here makes it
                // visible again.
                view.setVisibility(View.GONE);
                showReportDialog();
            }
        });
        // Makes the outer layout take taps on its own area so that they close the card.
        ll_close.setClickable(true);
        ll_close.setFocusable(true);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
            }
        });
        TextView tv_view = (TextView) view.findViewById(R.id.tv_view);
        // An empty listener still makes the view clickable, so the tap is consumed here instead of
        // reaching a clickable ancestor such as the close area.
        tv_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ll_inner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    /**
     * Builds a borderless AlertDialog from dialog_report. It tracks the checked radio button's
     * text in reportMessage, sends a report on confirm and closes on back.
     */
    private void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = builder.create();
        View viewDialog = View.inflate(getActivity(), R.layout.dialog_report, null);
        // Zero spacing on all sides lets the custom layout fill the dialog without the default
        // padding.
        dialog.setView(viewDialog, 0, 0, 0, 0);
        MyRadioGroup group = (MyRadioGroup) viewDialog
                .findViewById(R.id.radioGroup);
        TextView tv_queding = (TextView) viewDialog.findViewById(R.id.tv_queding);
        final RadioButton rb_1 = (RadioButton) group.findViewById(R.id.rb_1);
        final RadioButton rb_2 = (RadioButton) group.findViewById(R.id.rb_2);
        final RadioButton rb_3 = (RadioButton) group.findViewById(R.id.rb_3);
        final RadioButton rb_4 = (RadioButton) group.findViewById(R.id.rb_4);
        ImageView iv_back = (ImageView) viewDialog.findViewById(R.id.iv_back);

        // Each case copies the visible label of the checked button, so the label text itself is
        // what gets reported. An id outside the four cases leaves reportMessage unchanged.
        group.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_1:
                        reportMessage = rb_1.getText().toString();
                        break;
                    case R.id.rb_2:
                        reportMessage = rb_2.getText().toString();
                        break;
                    case R.id.rb_3:
                        reportMessage = rb_3.getText().toString();
                        break;
                    case R.id.rb_4:
                        reportMessage = rb_4.getText().toString();
                        break;
                }
            }
        });
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with no reason chosen only shows a toast and keeps the dialog open.
                if (reportMessage == null) {
                    ToastUtil.showNormalShortToast(getActivity(), "请选择举报原因");
                    return;
                }
                // The report sends the current user's id and CurLiveInfo.getHostID() as the
                // target, not the uid that was loaded into the card.
                OKhttpHelper.getInstance().reportMessage(getActivity(), MySelfInfo.getInstance().getId(), CurLiveInfo.getHostID(), reportMessage);
                dialog.dismiss();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
