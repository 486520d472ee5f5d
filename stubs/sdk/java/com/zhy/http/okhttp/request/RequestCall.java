// Stand-in for okhttputils (com.zhy.http.okhttp): runs a request on the client of OkHttpUtils.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** 同步执行 */
    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
    }

    /** 异步执行，回调在主线程 */
    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Unlike okhttputils, which also calls onBefore and onAfter around the request, only
        // onError or onResponse is posted to the main thread here.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(main, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(main, callback, call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    postError(main, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void postError(Handler main, final Callback<T> callback, final Call call,
                                      final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }
}
