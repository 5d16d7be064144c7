package com.sohu.kuaizhan.wrapper;

import android.app.Application;

import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

/**
 * The app's process-wide state. The web pages set the cookie and the community id; both start
 * empty so that they are never null where OkHttp adds them as headers or to an address.
 */
public class KZApplication extends Application {

    /**
     * Null until onCreate has run, so getInstance() returns null before that.
     */
    private static KZApplication sInstance;

    /**
     * Measured once, in onCreate.
     */
    public int mScreenWidth;

    public String mCookie = "";

    public String mCommunityId = "";

    public static KZApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mScreenWidth = DisplayUtil.getScreenWidth(this);
    }
}
