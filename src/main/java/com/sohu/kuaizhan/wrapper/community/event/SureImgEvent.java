/*
 * Carries selected image paths, posted when the photo picker confirms.
 */
package com.sohu.kuaizhan.wrapper.community.event;

import java.util.List;

/**
 * 专门用于传递图片事件
 */
public class SureImgEvent {

    public List<String> imgList;

    public SureImgEvent(List<String> imgList) {
        this.imgList = imgList;
    }

}
