/*
 * Response wrapper holding a status code, a message and a VideoInfo payload, parsed by Gson.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

public class VideoResult {
    @SerializedName("ret")
    public int ret;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public VideoInfo data;
}
