/*
 * Composes a topic from a title field and a content field, with a CommReplyFragment panel bound to
 * the content field. When the panel reports a send, the texts and the panel's attachments go into
 * an intent for SendTopicService. The screen closes at once, so the upload happens in the service
 * and not here.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.community.fragment.CommReplyFragment;
import com.sohu.kuaizhan.wrapper.community.service.SendTopicService;

/**
 * A title field, a content field and the reply panel; send hands what they hold to
 * SendTopicService and closes the screen.
 */
public class PublishTopicActivity extends BaseActivity implements CommReplyFragment.OnSendListener {

    private EditText mTitleEditText;

    private EditText mContentEditText;

    private CommReplyFragment mReplyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);
        mTitleEditText = (EditText) findViewById(R.id.et_title);
        mContentEditText = (EditText) findViewById(R.id.et_content);
        mReplyFragment = new CommReplyFragment();
        // The panel is bound to the content field only, so anything it writes into text lands in
        // the content and never in the title.
        mReplyFragment.bindEditText(mContentEditText);
        mReplyFragment.setOnSendListener(this);
        // commit() is asynchronous, so the panel's view appears only after onCreate returns.
        getFragmentManager().beginTransaction().add(R.id.layout_reply, mReplyFragment).commit();
    }

    @Override
    public void onSendClick() {
        Intent intent = new Intent(this, SendTopicService.class);
        intent.putExtra(SendTopicService.EXTRA_TITLE, mTitleEditText.getText().toString());
        intent.putExtra(SendTopicService.EXTRA_CONTENT, mContentEditText.getText().toString());
        // The panel adds its own extras to the same intent, so it must run before startService.
        mReplyFragment.putAttachments(intent);
        startService(intent);
        // The activity finishes straight after starting the service; nothing here waits for the
        // send to succeed.
        finish();
    }
}
