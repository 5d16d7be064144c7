/*
 * An OkHttp interceptor that logs a debug line before passing the request down the chain. It logs
 * a second line when the request returns, with the status code and the elapsed milliseconds, or
 * with the IOException that ended it.
 */
package com.sohu.kuaizhan.wrapper.sdk.core;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request, and its answer or failure with the time it took.
 */
public class LogInterceptor implements Interceptor {

    private static final String TAG = "LogInterceptor";

    /**
     * One shared instance; it keeps no per-request fields, so every request's start time lives in
     * a local.
     */
    private static final LogInterceptor INSTANCE = new LogInterceptor();

    public static LogInterceptor getInstance() {
        return INSTANCE;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        try {
            Response response = chain.proceed(request);
            // The nanoTime difference divided by 1,000,000 gives whole milliseconds, truncated:
            // 1,999,999 ns logs as 1ms.
            Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
            return response;
        } catch (IOException e) {
            Log.d(TAG, "<-- failed " + request.url() + ": " + e);
            // Rethrown unchanged, so after logging the failure still reaches the caller's
            // onFailure.
            throw e;
        }
    }
}
