// Stand-in for okhttputils (com.zhy.http.okhttp): a small front of okhttp3; GET requests only.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /** 用给定的 client 发所有请求 */
    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        // Every call replaces the instance here; okhttputils keeps the first and ignores later
        // clients.
        instance = new OkHttpUtils(client == null ? new OkHttpClient() : client);
        return instance;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            initClient(null);
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }
}
