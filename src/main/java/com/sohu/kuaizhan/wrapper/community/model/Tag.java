/*
 * Topic tag mapped from JSON by Gson; selected has no annotation, so Gson matches it by its field
 * name.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * 话题标签实体
 *
 */
public class Tag {
    @SerializedName("tag_id")
    public String tagId;
    @SerializedName("title")
    public String title;
    @SerializedName("name")
    public String name;
    @SerializedName("states")
    public int[] states;

    //是否为选中的标签
    public boolean selected;
}
