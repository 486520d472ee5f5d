// Stand-in for the BeeCloud payment SDK: payments are recorded in memory and answer unpaid.
package cn.beecloud;

import android.content.Context;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCBillOrder;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams.BCChannelTypes;

import java.util.HashMap;
import java.util.Map;

public class BCPay {
    private static BCPay instance;
    // 已记录的订单，按订单号 (即订单 id)
    private static final Map<String, BCBillOrder> bills = new HashMap<>();
    // 下一次支付的结果，只有测试会改它
    private static String nextPayResult;

    public static synchronized BCPay getInstance(Context context) {
        if (instance == null) {
            instance = new BCPay();
        }
        return instance;
    }

    /** 初始化不需要微信客户端，总是成功 (返回 null) */
    public static String initWechatPay(Context context, String wechatAppId) {
        return null;
    }

    /** 这里没有安装微信 */
    public static boolean isWXAppInstalledAndSupported() {
        // Always false in this stub, while the BeeCloud SDK checks whether WeChat is installed and
        // supports payment.
        return false;
    }

    public static boolean isWXPaySupported() {
        return false;
    }

    /**
     * Unlike the SDK, nothing is sent to a server: the callback runs at once with CANCEL, unless
     * setNextPayResult was called first.
     */
    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                  Map<String, String> optional, BCCallback callback) {
        pay(BCChannelTypes.WX, BCChannelTypes.WX_APP, billTotalFee, billNum, optional, callback);
    }

    public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                   Map<String, String> optional, BCCallback callback) {
        pay(BCChannelTypes.ALI, BCChannelTypes.ALI_APP, billTotalFee, billNum, optional, callback);
    }

    private void pay(BCChannelTypes channel, BCChannelTypes subChannel, Integer fee, String billNum,
                     Map<String, String> optional, BCCallback callback) {
        String result;
        synchronized (BCPay.class) {
            result = nextPayResult == null ? BCPayResult.RESULT_CANCEL : nextPayResult;
            nextPayResult = null;
            boolean paid = BCPayResult.RESULT_SUCCESS.equals(result);
            bills.put(billNum, new BCBillOrder(billNum, fee == null ? 0 : fee, channel.name(),
                    subChannel.name(), optional, paid, paid ? "T" + billNum : null));
        }
        String errMsg = BCPayResult.RESULT_SUCCESS.equals(result) ? "" : "用户未支付";
        callback.done(new BCPayResult(result, errMsg, billNum));
    }

    /** 释放实例，已记录的订单保留 */
    public static synchronized void clear() {
        instance = null;
    }

    /** 没有绑定微信，无需解绑 */
    public static void detachWechat() {
    }

    /** 仅供测试：让下一次支付回答 result (如 "SUCCESS")，之后又回答 "CANCEL" */
    public static synchronized void setNextPayResult(String result) {
        nextPayResult = result;
    }

    static synchronized BCBillOrder findBill(String id) {
        return bills.get(id);
    }
}
