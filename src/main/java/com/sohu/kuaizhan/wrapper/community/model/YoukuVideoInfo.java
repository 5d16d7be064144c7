/*
 * Video id and thumbnail URL parsed by Gson; thumbnail_v2 maps to imageUrl.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * 请求优酷视频信息的返回实体
 */
public class YoukuVideoInfo {

    @SerializedName("id")
    public String id;

    @SerializedName("thumbnail_v2")
    public String imageUrl;
}
