/*
 * Builds one Retrofit instance on first request and hands out typed service proxies from it. Every
 * proxy sends through the client from OkHttpUtils and decodes JSON bodies with Gson.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import com.sohu.kuaizhan.wrapper.community.okhttp.OkHttpUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services on the forum server, sent through the app's OkHttp client with its cookie and
 * user agent.
 */
public class ClubApi {

    private static final String BASE_URL = "http://www.forum-host.example/";

    private static ClubApi sInstance;

    private final Retrofit mRetrofit;

    private ClubApi() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(OkHttpUtils.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * synchronized, so two threads calling at once can't both see null and build two instances.
     */
    public static synchronized ClubApi getHttpClient() {
        if (sInstance == null) {
            sInstance = new ClubApi();
        }
        return sInstance;
    }

    /**
     * Each call makes a proxy for the given interface, e.g. getService(ClubService.class), whose
     * relative paths resolve against the base URL.
     */
    public <T> T getService(Class<T> service) {
        return mRetrofit.create(service);
    }
}
