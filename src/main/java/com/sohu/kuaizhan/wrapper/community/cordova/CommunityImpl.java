/*
 * Implements the publish action by launching PublishTopicActivity through an explicit intent,
 * built from the context given to the constructor.
 */
package com.sohu.kuaizhan.wrapper.community.cordova;

import android.content.Context;
import android.content.Intent;

import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;

/**
 * 社区
 */
public class CommunityImpl implements CommunityInterface {

    private Context mContext;

    public CommunityImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void goPublish() {
        Intent intent = new Intent(mContext, PublishTopicActivity.class);
        mContext.startActivity(intent);
    }
}
