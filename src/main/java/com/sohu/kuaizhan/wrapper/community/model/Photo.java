/*
 * Image given by resource id or local URI; URI photos keep resId at -1.
 */
package com.sohu.kuaizhan.wrapper.community.model;

public class Photo  {

    public String localUri;

    public String remoteUrl;

    public int resId = -1;

    public Photo(int resId) {
        this.resId = resId;
    }

    public Photo(String uri) {
        this.localUri = uri;
    }

}
