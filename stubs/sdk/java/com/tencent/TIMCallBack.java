// Stand-in for the Tencent IM SDK: callback of a call that answers success or an error.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
