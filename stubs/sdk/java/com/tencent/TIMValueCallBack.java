// Stand-in for the Tencent IM SDK: callback of a call that answers a value or an error.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
