// Stand-in for the BeeCloud payment SDK: a recorded bill.
package cn.beecloud.entity;

import java.util.HashMap;
import java.util.Map;

public class BCBillOrder {
    private final String billNum;
    private final int totalFee;
    private final String channel;
    private final String subChannel;
    private final Map<String, String> optional;
    private final boolean payResult;
    private final String tradeNum;
    /**
     * This is the local time this object was built, not the server's creation time.
     */
    private final long createdTime = System.currentTimeMillis();

    public BCBillOrder(String billNum, int totalFee, String channel, String subChannel,
                       Map<String, String> optional, boolean payResult, String tradeNum) {
        this.billNum = billNum;
        this.totalFee = totalFee;
        this.channel = channel;
        this.subChannel = subChannel;
        this.optional = optional == null ? new HashMap<String, String>() : new HashMap<>(optional);
        this.payResult = payResult;
        this.tradeNum = tradeNum;
    }

    public String getBillNum() {
        return billNum;
    }

    /** 订单金额，单位为分 */
    public Integer getTotalFee() {
        return totalFee;
    }

    public String getChannel() {
        return channel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public Boolean getPayResult() {
        return payResult;
    }

    /** 渠道交易号，未支付时为 null */
    public String getTradeNum() {
        return tradeNum;
    }

    /** 没有撤销 */
    public Boolean getRevertResult() {
        // Fixed false here, as is getRefundResult, while the SDK reports the bill's recorded
        // state.
        return false;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public Map<String, String> getOptional() {
        return optional;
    }

    /** 没有退款 */
    public Boolean getRefundResult() {
        return false;
    }

    public String getMessageDetail() {
        return payResult ? "支付成功" : "用户未支付";
    }
}
