/*
 * Builds the OkHttp requests for the forum endpoints and the Youku lookup. Each method fills a
 * path template with java.util.Formatter and puts BASE_URL in front, except the Youku template,
 * which is already absolute. The methods only build requests and send nothing. The requests carry
 * no headers of their own, so the Cookie and User-Agent come from whichever client runs them.
 */
package com.sohu.kuaizhan.wrapper.community.okhttp;

import android.net.Uri;

import java.io.File;
import java.util.Formatter;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * For generating {@link Request}s instance.
 *
 */

public class OkRequestFactory {

    public static final String TUDOU = "tudou";
    public static final String SOHU = "sohu";
    private static final String T1_HOST = "http://www.test-host.example";
    private static final String KUAIZHAN_HOST = "http://www.forum-host.example";
    private static final String BASE_URL;

    private static final String SEND_TOPIC_REQ = "/apiv1/forums/%s/topics";
    private static final String UPLOAD_URL = "/club/apiv1/me/upload";
    private static final String CLUB_VIDEO_INFO = "/club/apiv1/me/video-url?type=%s&url=%s";
    private static final String YOUKU_VIDEO_INFO = "https://openapi.youku.com/v2/videos/show_basic.json?client_id=YOUR_CLIENT_ID&video_url=%s";

    static {
        // BASE_URL is fixed once, when the class loads, and every relative template below is
        // appended to it, so those templates must start with a slash.
        BASE_URL = KUAIZHAN_HOST;
    }

    public static Request getSendTopicRequest(String communityId) {
        // With communityId "42" the path becomes "/apiv1/forums/42/topics". The form fields that
        // follow are fixed values and do not come from any argument.
        String url = BASE_URL + new Formatter()
                .format(SEND_TOPIC_REQ, communityId).toString();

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
                .url(url)
                .post(requestBody)
                .build();

        return request;
    }

    public static Request getClubVideoInfoRequest(String from, String url) {
        String requestUrl = BASE_URL + new Formatter()
                .format(CLUB_VIDEO_INFO, from, Uri.encode(url))
                .toString();

        Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .build();

        return request;
    }

    public static Request getYoukuVideoInfoRequest(String url) {
        String requestUrl = new Formatter()
                .format(YOUKU_VIDEO_INFO, Uri.encode(url))
                .toString();

        Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .build();

        return request;
    }

    public static Request uploadFileRequest(File file, String contentTypeStr) {
        // The file is read only when the body is written, so it must still exist when the call
        // runs. The single part is named "file" and carries the file's own name.
        RequestBody body = RequestBody.create(MediaType.parse(contentTypeStr), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), body)
                .build();
        Request uploadRequest = new Request.Builder()
                .url(BASE_URL + UPLOAD_URL)
                .post(requestBody)
                .build();
        return uploadRequest;
    }

}
