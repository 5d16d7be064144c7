package com.avos.avoscloud.im.v2;

/*
 * Stand-in for the IM SDK's message, which no registry here serves: its text content.
 */
public class AVIMMessage {

    private String mContent;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
