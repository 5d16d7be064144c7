/*
 * Base for grid media items; getPhotoType returns IMG or VIDEO.
 */
package com.sohu.kuaizhan.wrapper.community.model;

public abstract class BaseMediaModel {
    public static final int IMG = 1;

    public static final int VIDEO = 2;

    public abstract int getPhotoType();
}
