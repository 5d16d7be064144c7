/*
 * Handles one topic post per start command. A worker thread uploads each photo and then the audio
 * through the shared OkHttpUtils client, one blocking call after another, and collects the
 * addresses the server returns. It then posts a form with those addresses to the community's
 * topics endpoint through this service's own client. The start handler builds that client before
 * starting the thread, and the post's callback stops the service on success or failure. A failed
 * upload stops it before any post is made.
 */
package com.sohu.kuaizhan.wrapper.community.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.community.okhttp.OkHttpUtils;
import com.sohu.kuaizhan.wrapper.sdk.core.LogInterceptor;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the photos and the clip that the publish screen hands over, then posts the topic with
 * their addresses, all off the main thread.
 */
public class SendTopicService extends Service {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_AUDIO = "audio";
    public static final String EXTRA_TAG_IDS = "tag_ids";
    public static final String EXTRA_VIDEO_URL = "video_url";

    private static final String T1_HOST = "http://www.test-host.example";
    private static final String KUAIZHAN_HOST = "http://www.forum-host.example";
    private static final String SEND_TOPIC_REQ = "/apiv1/forums/%s/topics";

    private OkHttpClient mOkhttpClient;
    private String mBaseUrl;
    private String mUserAgent;

    /**
     * The user agent is read once per service instance and reused by every request the interceptor
     * rewrites.
     */
    public SendTopicService() {
        mUserAgent = NetworkUtils.getUserAgent();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent carries nothing to post, so no client or thread is created for it.
        if (intent != null) {
            initOkHttpClient();
            // Each upload blocks until the server answers, so the work runs on its own thread and
            // not on the main thread that calls onStartCommand.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Request request = buildUploadRequest(intent);
                    if (request == null) {
                        Log.e("kuaizhan", "upload failed");
                        stopSelf();
                        return;
                    }
                    // The post goes out asynchronously and stopSelf is called from its callback,
                    // so the service stays alive until the topic request has finished.
                    mOkhttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("kuaizhan", "onFailure");
                            stopSelf();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Log.e("kuaizhan", "onResponse");
                            // The response is only logged and closed, whatever its status code;
                            // closing it releases the connection.
                            response.close();
                            stopSelf();
                        }
                    });
                }
            }).start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void initOkHttpClient() {
        // Every start builds a new client and sets the base url again, replacing whatever a
        // previous start created.
        mBaseUrl = KUAIZHAN_HOST;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                // The cookie is read from the application on each request, not when the client is
                // built, so a cookie set later is still sent.
                requestBuilder.addHeader("Cookie",
                        KZApplication.getInstance().mCookie);
                requestBuilder.addHeader("User-Agent", mUserAgent);
                return chain.proceed(requestBuilder.build());
            }
        });
        builder.addInterceptor(LogInterceptor.getInstance());
        mOkhttpClient = builder.build();
    }

    /**
     * Uploads the photos and the clip, then builds the topic's form from what the screen handed
     * over; null when an upload fails, so that no topic goes out without its attachments.
     */
    private Request buildUploadRequest(Intent intent) {
        List<String> attachmentUrls = new ArrayList<>();
        for (String path : intent.getStringArrayListExtra(EXTRA_PHOTOS)) {
            String photoUrl = OkHttpUtils.upload(new File(Uri.parse(path).getPath()), "image/jpeg");
            if (photoUrl == null) {
                return null;
            }
            attachmentUrls.add(photoUrl);
        }
        String audioPath = intent.getStringExtra(EXTRA_AUDIO);
        // The audio extra is a plain file path, not a URI. Its address is added after the photo
        // addresses as one more attachment.
        if (audioPath != null) {
            String audioUrl = OkHttpUtils.upload(new File(audioPath), "audio/mp4");
            if (audioUrl == null) {
                return null;
            }
            attachmentUrls.add(audioUrl);
        }
        // The tag id list is sent as a single JSON array field, so ["1","2"] arrives as that text
        // and not as repeated fields.
        FormBody.Builder form = new FormBody.Builder()
                .add("form_id", "ORDINARY")
                .add("tag_ids", new Gson().toJson(intent.getStringArrayListExtra(EXTRA_TAG_IDS)))
                .add("title", intent.getStringExtra(EXTRA_TITLE))
                .add("content", intent.getStringExtra(EXTRA_CONTENT));
        // Each attachment address becomes its own repeated attachment_urls[] field, in upload
        // order.
        for (String url : attachmentUrls) {
            form.add("attachment_urls[]", url);
        }
        String videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL);
        // The video link is not uploaded. It is passed on as given, and only when it is non-empty.
        if (!TextUtils.isEmpty(videoUrl)) {
            form.add("video_urls[]", videoUrl);
        }
        RequestBody requestBody = form.build();
        // The community id is read from the application at the moment the form is built.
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
