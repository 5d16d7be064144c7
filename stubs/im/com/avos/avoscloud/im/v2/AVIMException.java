package com.avos.avoscloud.im.v2;

/*
 * Stand-in for the IM SDK's error, which no registry here serves.
 */
public class AVIMException extends Exception {

    public AVIMException(String message) {
        super(message);
    }
}
