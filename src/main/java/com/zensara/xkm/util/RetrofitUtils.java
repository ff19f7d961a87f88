/*
 * Builds a Retrofit service for the given interface, backed by a new OkHttp client with 40-second
 * read and connect timeouts and a fixed HTTPS base URL, and uses Jackson to convert request and
 * response bodies. Each call creates a new client and Retrofit instance.
 */
package com.zensara.xkm.util;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.JacksonConverterFactory;
import retrofit.Retrofit;

public class RetrofitUtils {


    public static <T> T create(final Class<T> clazz) {
        final OkHttpClient mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setReadTimeout(40, TimeUnit.SECONDS);//设置下载超时时间
        mOkHttpClient.setConnectTimeout(40, TimeUnit.SECONDS);//设置连接超时时间
        Retrofit.Builder builder = new Retrofit.Builder();
        String baseUrl = "https://192.168.1.16:8443";
        builder.client(mOkHttpClient);
        builder.baseUrl(baseUrl).addConverterFactory(JacksonConverterFactory.create());
        return builder.build().create(clazz);
    }
}
