/*
 * A RecyclerView adapter that shows one TextView row per conversation message, filled with the
 * message's content.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

/**
 * A conversation's messages, one line of text each.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageHolder> {

    /**
     * The list is the caller's and is held as given, so the adapter reads its current size and
     * items on every call.
     */
    private final List<AVIMMessage> mMessages;

    public ChatMessageAdapter(List<AVIMMessage> messages) {
        mMessages = messages;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root must be a TextView for this cast. Passing parent with attachToRoot
        // false gives the row RecyclerView layout params without adding it yet.
        return new MessageHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        // The content string is shown as it stands, with no parsing by message type.
        holder.mTextView.setText(mMessages.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView mTextView;

        MessageHolder(TextView itemView) {
            super(itemView);
            mTextView = itemView;
        }
    }
}
