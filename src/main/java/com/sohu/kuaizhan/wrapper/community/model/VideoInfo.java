/*
 * Play URL and cover image, mapped by Gson from VideoResult's data field.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

public class VideoInfo {
    @SerializedName("play_url")
    public String playUrl;

    @SerializedName("image")
    public String imageUrl;
}
