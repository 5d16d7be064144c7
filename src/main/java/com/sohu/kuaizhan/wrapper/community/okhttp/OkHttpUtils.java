package com.sohu.kuaizhan.wrapper.community.okhttp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.core.LogInterceptor;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared client for forum calls. Every request it sends carries the app's cookie and the device
 * user agent.
 */
public class OkHttpUtils {

    private static final String USER_AGENT;
    private static OkHttpClient CLIENT;

    static {
        USER_AGENT = NetworkUtils.getUserAgent();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The cookie is read on each request rather than once, so a login after this class loads
        // is still sent. addHeader appends, so a request that already has either header goes out
        // with two.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                requestBuilder.addHeader("Cookie",
                        KZApplication.getInstance().mCookie);
                requestBuilder.addHeader("User-Agent", USER_AGENT);
                return chain.proceed(requestBuilder.build());
            }
        });
        // Application interceptors run in the order added, so the log interceptor sees the request
        // with both headers already attached.
        builder.addInterceptor(LogInterceptor.getInstance());
        CLIENT = builder.build();
    }

    /**
     * Blocking. The caller must close any non-null response it gets back.
     */
    public static Response execute(Request request) {
        Response response = null;

        try {
            response = CLIENT.newCall(request).execute();
        } catch (IOException e) {
            // failed calls yield a null response
        }

        return response;
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    /**
     * Uploads the file to the forum server, blocking, and returns the address it answers with, or
     * null when the upload fails. A file that is gone is not sent: a body cut off halfway would
     * leave its connection in the pool with a half-sent request.
     */
    public static String upload(File file, String contentType) {
        if (!file.isFile()) {
            return null;
        }
        // execute() already returns null when the network fails, so only the answer itself is
        // checked below.
        Response response = execute(OkRequestFactory.uploadFileRequest(file, contentType));
        try {
            if (response != null && response.isSuccessful()) {
                // The body is read in full here, before finally closes the response.
                return new Gson().fromJson(response.body().string(), JsonObject.class).get("url").getAsString();
            }
        } catch (Exception e) {
            // an answer without an address is a failed upload
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    /**
     * Asynchronous. The callback runs on OkHttp's dispatcher thread, not the main thread.
     */
    public static void enqueue(Request request, Callback responseCallback) {
        CLIENT.newCall(request).enqueue(responseCallback);
    }
}
