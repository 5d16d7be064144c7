/*
 * Describes one emoji key: a drawable id with its text and an optional raw resource. The
 * one-argument constructor instead builds the delete key, which has no text.
 */
package com.sohu.kuaizhan.wrapper.community.model;

/**
 * emoji
 */
public class Emoji {
    //emoji对应的资源id
    public int resId;
    //emoji对应的文字
    public String text;
    //emoji对应的图片资源
    public int rawResId = 0;

    public boolean deleteButton = false;

    public Emoji(int theResId) {
        deleteButton = true;
        this.resId = theResId;
    }

    public Emoji(int theResId, String theText) {
        this.resId = theResId;
        this.text = theText;
    }

    public Emoji(int theResId, int theRawResId, String theText) {
        this.resId = theResId;
        this.text = theText;
        this.rawResId = theRawResId;
    }
}
