// Stand-in for the BeeCloud payment SDK: looks up the bills BCPay recorded.
package cn.beecloud;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCBillOrder;
import cn.beecloud.entity.BCQueryBillResult;

public class BCQuery {
    /** 订单不存在 */
    private static final int BILL_NOT_FOUND = 7;
    private static final BCQuery instance = new BCQuery();

    public static BCQuery getInstance() {
        return instance;
    }

    /**
     * Looks only in BCPay's in-memory bills, not on the BeeCloud server as the SDK does.
     */
    public void queryBillByIDAsync(String id, BCCallback callback) {
        BCBillOrder bill = BCPay.findBill(id);
        if (bill == null) {
            callback.done(new BCQueryBillResult(BILL_NOT_FOUND, "BILL_NOT_FOUND",
                    "没有 id 为 " + id + " 的订单", null));
        } else {
            callback.done(new BCQueryBillResult(0, "OK", "", bill));
        }
    }
}
