/*
 * One image in a folder listing or picker, Serializable so it can be put into a Bundle.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import java.io.Serializable;

/**
 * 文件夹中的每个图片
 */
public class ImgPhoto extends BaseMediaModel implements Serializable {

    /**
     * Only the three-argument constructor sets folderName and photoNum; the other constructors
     * leave them null and 0.
     */
    public String folderName;

    public String path;

    public int photoNum;

    public boolean isSelected;

    public ImgPhoto(String folderName, String path, int num) {
        this.folderName = folderName;
        this.path = path;
        this.photoNum = num;
        this.isSelected = false;
    }

    public ImgPhoto(String path) {
        this.path = path;
        this.isSelected = false;
    }

    public ImgPhoto(String path, boolean isSelected) {
        this.path = path;
        this.isSelected = isSelected;
    }

    @Override
    public int getPhotoType() {
        return IMG;
    }
}
