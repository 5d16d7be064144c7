/*
 * Declares the single publish action that CommunityImpl carries out.
 */
package com.sohu.kuaizhan.wrapper.community.cordova;

/**
 * 接口
 */
public interface CommunityInterface {
    void goPublish();
}
