/*
 * Shows one conversation's messages in a vertical list. The query callback writes a new adapter
 * into the RecyclerView set up in onCreateView, so the view must exist before setConversation is
 * called. Each accepted conversation replaces the whole adapter. A failed query only prints its
 * trace and leaves the list unchanged.
 */
package com.sohu.kuaizhan.wrapper.community.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.adapter.ChatMessageAdapter;

import java.util.List;

public class ChatFragment extends Fragment {

    private AVIMConversation avimConversation;

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    public void setConversation(AVIMConversation conversation) {
        // A null conversation is ignored, keeping the previous conversation and its list.
        if (null != conversation) {
            avimConversation = conversation;
            fetchMessages();
        }
    }

    private void fetchMessages() {
        if (null != avimConversation) {
            avimConversation.queryMessages(new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> list, AVIMException e) {
                    // The adapter is swapped in only when no exception came back.
                    if (filterException(e)) {
                        recyclerView.setAdapter(new ChatMessageAdapter(list));
                    }
                }
            });
        }
    }

    /**
     * Returns true when there is no error; otherwise it prints the trace and returns false, so
     * callers can use it as a success gate.
     */
    protected boolean filterException(Exception e) {
        if (null != e) {
            e.printStackTrace();
            return false;
        } else {
            return true;
        }
    }
}
