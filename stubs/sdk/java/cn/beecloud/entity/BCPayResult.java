// Stand-in for the BeeCloud payment SDK: result of a payment request.
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_CANCEL = "CANCEL";

    private final String result;
    private final String errMsg;
    private final String id;

    public BCPayResult(String result, String errMsg, String id) {
        this.result = result;
        this.errMsg = errMsg;
        this.id = id;
    }

    public String getResult() {
        return result;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /** 订单 id (即订单号) */
    public String getId() {
        return id;
    }
}
