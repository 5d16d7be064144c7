/*
 * Local video item for the picker grid, holding file path, thumbnail path and length text;
 * Serializable for Bundles.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import java.io.Serializable;

/**
 * 视频实体类
 */
public class VideoPhoto extends BaseMediaModel implements Serializable {

    public String videoPath;

    public String imgPath;

    public String videoLength;

    public boolean isSelected;

    /**
     * This constructor leaves isSelected at its default of false.
     */
    public VideoPhoto(String videoPath, String imgPath, String videoLength) {
        this.videoPath = videoPath;
        this.imgPath = imgPath;
        this.videoLength = videoLength;

    }

    @Override
    public int getPhotoType() {
        return VIDEO;
    }
}
