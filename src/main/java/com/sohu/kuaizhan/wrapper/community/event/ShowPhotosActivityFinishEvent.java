/*
 * Carries the full image list and the selected paths over the event bus. SelectPhotoFragment
 * adopts both lists, then refreshes its grid and button label.
 */
package com.sohu.kuaizhan.wrapper.community.event;

import com.sohu.kuaizhan.wrapper.community.model.ImgPhoto;

import java.util.List;

/**
 * ShowPhotosActivity完成事件
 */
public class ShowPhotosActivityFinishEvent {

    public List<ImgPhoto> imgPhotoList;

    public List<String> selectedPhotoList;

    public ShowPhotosActivityFinishEvent(List<ImgPhoto> imgPhotoList, List<String> selectedPhotoList) {
        this.imgPhotoList = imgPhotoList;
        this.selectedPhotoList = selectedPhotoList;
    }
}
