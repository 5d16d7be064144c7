package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the IM SDK's conversation, whose chat server can't be had here: it holds its
 * messages in memory and hands them back when queried.
 */
public class AVIMConversation {

    private final List<AVIMMessage> mMessages = new ArrayList<>();

    public AVIMConversation(List<AVIMMessage> messages) {
        mMessages.addAll(messages);
    }

    public void queryMessages(AVIMMessagesQueryCallback callback) {
        // Calls back at once, on the caller's thread, with a copy of every held message and no
        // error; the SDK answers later, after querying its server.
        callback.done(new ArrayList<>(mMessages), null);
    }
}
