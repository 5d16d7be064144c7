/*
 * Carries one chosen video; SelectPhotoFragment posts it on confirming or after recording.
 */
package com.sohu.kuaizhan.wrapper.community.event;

import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;

/**
 * 选择视频
 */
public class ShowVideoEvent {

    public VideoPhoto videoPhoto;

    public ShowVideoEvent(VideoPhoto videoPhoto) {
        this.videoPhoto = videoPhoto;
    }
}
