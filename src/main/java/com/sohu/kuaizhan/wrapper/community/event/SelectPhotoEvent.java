/*
 * Carries no data; its arrival only makes subscribers recount selections.
 */
package com.sohu.kuaizhan.wrapper.community.event;

/**
 * 选中的照片（不是输入框添加的照片）发生改变
 */
public class SelectPhotoEvent {
    public SelectPhotoEvent() {}
}
