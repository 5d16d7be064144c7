package com.sohu.kuaizhan.wrapper.community.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.core.LogInterceptor;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import java.io.IOException;
import java.util.Formatter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SendTopicService extends Service {

    private static final String T1_HOST = "http://www.test-host.example";
    private static final String KUAIZHAN_HOST = "http://www.forum-host.example";
    private static final String SEND_TOPIC_REQ = "/apiv1/forums/%s/topics";

    private OkHttpClient mOkhttpClient;
    private String mBaseUrl;
    private String mUserAgent;

    public SendTopicService() {
        mUserAgent = NetworkUtils.getUserAgent();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            initOkHttpClient();
            mOkhttpClient.newCall(buildUploadRequest()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("kuaizhan", "onFailure");
                    stopSelf();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("kuaizhan", "onResponse");
                    stopSelf();
                }
            });
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void initOkHttpClient() {
        mBaseUrl = KUAIZHAN_HOST;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder1 = chain.request().newBuilder();
                builder1.addHeader("Cookie",
                        KZApplication.getInstance().mCookie);
                builder1.addHeader("User-Agent", mUserAgent);
                return chain.proceed(builder1.build());
            }
        });
        builder.addInterceptor(LogInterceptor.getInstance());
        mOkhttpClient = builder.build();
    }

    private Request buildUploadRequest() {
        // TODO to be replaced with real data
        RequestBody requestBody = new FormBody.Builder()
                .add("form_id", "ORDINARY")
                .add("tag_ids", "[\"ORDINARY\"]")
                .add("title", "titile")
                .add("content", "123")
                .add("attachment_urls[]",
                        "http://pic.forum-host.example/g1/M00/2C/9C/CgpQU1ehsNOAeaDbAAAIuNHccrE854.png")
                .add("video_urls[]",
                        "http://pic.forum-host.example/g1/M00/2C/9C/CgpQU1ehsOOAa7bwADQjcOPrNzA397.mp4")
                .build();
        Request request = new Request.Builder()
                .url(mBaseUrl + getSendTopicSubUrl(KZApplication.getInstance().mCommunityId))
                .post(requestBody)
                .build();

        return request;
    }

    private String getSendTopicSubUrl(String communityId) {
        return new Formatter().format(SEND_TOPIC_REQ, communityId).toString();
    }
}
