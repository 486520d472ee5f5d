/*
 * Payment screen for a priced item. initData reads the cover image, price and view status from the
 * Intent. Tapping a row picks WeChat Pay or Alipay, which moves the checkmark and sets
 * isPayMethod. The pay button converts the price to cents and starts an asynchronous BCPay request
 * under a freshly generated bill number. bcCallback handles the outcome: on SUCCESS it reports the
 * payment to the PAY endpoint and opens LiveActivity, and on CANCEL it shows a toast.
 * getBillInfoByID queries a bill by id and logs its fields. onDestroy releases BCPay's resources.
 */
package com.lanbelix.qinmi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BCQuery;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCBillOrder;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCQueryBillResult;
import cn.beecloud.entity.BCReqParams;

import com.bumptech.glide.Glide;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.model.CurLiveInfo;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.BillUtils;
import com.lanbelix.qinmi.utils.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity_1 extends BaseActivity {
    /* TextView */
    private TextView tv_title_bar_title, tv_price1;
    /* Image */
    private ImageView iv_image, iv_weixin_gou, iv_zhifubao_gou;
    /* ImageUrl */
    private String imageUrl;
    /**
     * Price from the "fee" extra, shown as is after "￥". It is multiplied by 100 when paying but
     * sent unconverted as "dealmoney" in the sync request.
     */
    private double salePrice;
    /* ViewStatus */
    private boolean viewStatus;
    private int ID_STATUS;
    /* Button */
    private Button btn_pay;
    /* Log标识 */
    protected static final String TAG = "devlog";
    /**
     * true selects WeChat Pay and false selects Alipay. Its initial value matches the checkmarks
     * set in initData.
     */
    private boolean isPayMethod = true;
    /* LinearLayout */
    private LinearLayout ll_weixin, ll_zhifubao;

    @Override
    protected int getLyoutResID() {
        return R.layout.activity_pay_2;
    }

    @Override
    protected void initView() {
        /* init view */
        btn_pay = (Button) findViewById(R.id.btn_pay);
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_zhifubao = (LinearLayout) findViewById(R.id.ll_zhifubao);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_price1 = (TextView) findViewById(R.id.tv_price1);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_weixin_gou = (ImageView) findViewById(R.id.iv_weixin_gou);
        iv_zhifubao_gou = (ImageView) findViewById(R.id.iv_zhifubao_gou);
        /**初始化微信支付，用于微信支付、微信扫码支付*/
        String initInfo = BCPay.initWechatPay(PayActivity_1.this, "YOUR_WECHAT_APP_ID");
        // A non-null return from initWechatPay is treated as the failure reason and shown in a
        // long toast.
        if (initInfo != null) {
            Toast.makeText(PayActivity_1.this, "微信初始化失败：" + initInfo, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void initListener() {
        btn_pay.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_zhifubao.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // gou marks the chosen method and gou2 the other. This start state agrees with isPayMethod
        // = true.
        iv_weixin_gou.setImageResource(R.drawable.gou);
        iv_zhifubao_gou.setImageResource(R.drawable.gou2);
        isPayMethod = true;
        tv_title_bar_title.setText("支付");
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("imageUrl");
        // A missing extra defaults to 0, shown as "￥0.0".
        salePrice = intent.getDoubleExtra("fee", 0);
        viewStatus = intent.getBooleanExtra("viewStatus", false);
        ID_STATUS = intent.getIntExtra("id_status", 0);

        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(PayActivity_1.this).load(imageUrl).into(iv_image);
        } else {
            iv_image.setImageResource(R.drawable.cover_background);
        }
        tv_price1.setText("￥" + salePrice);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.ll_weixin:
                // Each row swaps the two icons and sets the flag, so exactly one method shows as
                // checked.
                iv_weixin_gou.setImageResource(R.drawable.gou);
                iv_zhifubao_gou.setImageResource(R.drawable.gou2);
                isPayMethod = true;
                break;
            case R.id.ll_zhifubao:
                iv_zhifubao_gou.setImageResource(R.drawable.gou);
                iv_weixin_gou.setImageResource(R.drawable.gou2);
                isPayMethod = false;
                break;
            case R.id.btn_pay:
                // The BCPay requests take an integer amount in cents. The cast truncates toward
                // zero, so a price of 12.5 becomes 1250.
                int fee = (int) (salePrice * 100);
                Log.d(TAG, "processClick: -----------" + fee);
                if (isPayMethod) {
                    // Merchant-defined extras that travel with the bill. getBillInfoByID later
                    // logs them via getOptional.
                    Map<String, String> mapOptional1 = new HashMap<>();
                    mapOptional1.put("testkey1", "测试value值1");
                    // The WeChat request is made only when the app is installed and supports
                    // payment. Otherwise a toast is shown and nothing is requested.
                    if (BCPay.isWXAppInstalledAndSupported() &&
                            BCPay.isWXPaySupported()) {
                        // Every press generates a new bill number with BillUtils.genBillNum. The
                        // outcome arrives in bcCallback.
                        BCPay.getInstance(this)
                                .reqWXPaymentAsync("微信支付",
                                        fee,
                                        BillUtils.genBillNum(),
                                        mapOptional1,
                                        bcCallback);
                    } else {
                        Toast.makeText(PayActivity_1.this, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Map<String, String> mapOptional2 = new HashMap<>();
                    mapOptional2.put("客户端", "安卓");
                    // The Alipay path makes no installation check and uses the same callback.
                    BCPay.getInstance(this)
                            .reqAliPaymentAsync("支付宝支付",
                                    fee,
                                    BillUtils.genBillNum(),
                                    mapOptional2,
                                    bcCallback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 支付回调
     */
    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(final BCResult bcResult) {

            final BCPayResult bcPayResult = (BCPayResult) bcResult;

            final String result = bcPayResult.getResult();
            try {
                if (result.equals("SUCCESS")) {
                    JSONObject jo = new JSONObject();
                    // Sync payload: the current user's id and nickname, the price in its original
                    // units rather than cents, and the current live id from CurLiveInfo.
                    jo.put("uid", MySelfInfo.getInstance().getId());
                    jo.put("realname", MySelfInfo.getInstance().getNickName());
                    jo.put("dealmoney", salePrice);
                    jo.put("lid", CurLiveInfo.getLid());
                    Log.d(TAG, "done: ------------" + CurLiveInfo.getLid());
                    OkHttpUtils.get()
                            .url(OKhttpHelper.PAY)
                            .addParams("data", jo.toString())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e) {

                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        int code = jsonObject.getInt("code");
                                        // Code 200 shows "支付成功" and any other code shows "同步失败". A
                                        // network error or unparsable body shows nothing.
                                        if (code == 200) {
                                            CommonUtils.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(PayActivity_1.this, "支付成功", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else {
                                            CommonUtils.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(PayActivity_1.this, "同步失败", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    // Runs right after the sync request is queued and does not wait for its reply.
                    // LiveActivity receives viewStatus, imageUrl and an id_status of 0, then this
                    // screen finishes.
                    CommonUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PayActivity_1.this, "支付成功", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getApplicationContext(), LiveActivity.class);
                            intent.putExtra("viewStatus", viewStatus);
                            intent.putExtra("imageUrl", imageUrl);
                            intent.putExtra("id_status", 0);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else if (result.equals("CANCEL")) {
                    // A cancelled payment is reported to the user as a failed payment.
                    CommonUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PayActivity_1.this, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 根据订单号查询
     *
     * @param id 订单id
     */
    public void getBillInfoByID(String id) {
        // Queries one bill asynchronously and logs the response code, message and error detail.
        // Bill details are read only when the result code is 0.
        BCQuery.getInstance().queryBillByIDAsync(id, new BCCallback() {
            public void done(BCResult bcResult) {
                final BCQueryBillResult bcQueryBillResult = (BCQueryBillResult) bcResult;

                Log.d(TAG, "------ response info ------");
                Log.d(TAG, "------getResultCode------" + bcQueryBillResult.getResultCode());
                Log.d(TAG, "------getResultMsg------" + bcQueryBillResult.getResultMsg());
                Log.d(TAG, "------getErrDetail------" + bcQueryBillResult.getErrDetail());

                if (bcQueryBillResult.getResultCode() == 0) {
                    Log.d(TAG, "------- bill info ------");

                    /**
                     * 订单信息
                     */
                    BCBillOrder billOrder = bcQueryBillResult.getBill();

                    Log.d(TAG, "订单号:" + billOrder.getBillNum());
                    // As the log label states, the total fee is in cents, so 1250 stands for
                    // 12.50.
                    Log.d(TAG, "订单金额, 单位为分:" + billOrder.getTotalFee());
                    Log.d(TAG, "渠道类型:" + BCReqParams.BCChannelTypes.getTranslatedChannelName(billOrder.getChannel()));
                    Log.d(TAG, "子渠道类型:" + BCReqParams.BCChannelTypes.getTranslatedChannelName(billOrder.getSubChannel()));
                    Log.d(TAG, "订单是否成功:" + billOrder.getPayResult());

                    // For a paid bill the channel's trade number is logged. Otherwise the revert
                    // flag is logged.
                    if (billOrder.getPayResult()) {
                        /**
                         * 渠道返回的交易号，未支付成功时，是不含该参数的
                         */
                        Log.d(TAG, "渠道返回的交易号，未支付成功时，是不含该参数的:" + billOrder.getTradeNum());
                    } else {
                        /**
                         * 订单是否被撤销，该参数仅在线下产品（例如二维码和扫码支付）有效
                         */
                        Log.d(TAG, "订单是否被撤销，该参数仅在线下产品（例如二维码和扫码支付）有效:" + billOrder.getRevertResult());
                    }
                    /**
                     * 创建时间
                     */
                    Log.d(TAG, "订单创建时间:" + new Date(billOrder.getCreatedTime()));
                    /**
                     * 商户自定义参数
                     */
                    Log.d(TAG, "扩展参数:" + billOrder.getOptional());
                    /**
                     * 是否成功发起退款申请
                     */
                    Log.w(TAG, "订单是否已经退款成功(用于后期查询): " + billOrder.getRefundResult());
                    /**
                     * 如果有其他具体错误信息，这里会有渠道返回的详细描述
                     */
                    Log.w(TAG, "渠道返回的详细信息，按需处理: " + billOrder.getMessageDetail());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**接口调用完不再使用时，建议调用以释放内部资源*/
        BCPay.clear();
        /**微信支付完成之后解绑，微信支付带有结果回调接口*/
        BCPay.detachWechat();
    }
}
