package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.service.SendTopicService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublishTopicTest {

    @BeforeClass
    public static void startStub() throws Exception {
        TestSupport.startStub();
    }

    @Test
    public void titleOnlyTopicCarriesEmptyLists() throws Exception {
        KZApplication.getInstance().mCommunityId = "1001";
        KZApplication.getInstance().mCookie = "sid=abc";
        PublishTopicActivity activity = TestSupport.openPublishScreen();
        ((EditText) activity.findViewById(R.id.et_title)).setText("only a title");
        final int before = TestSupport.stored("/stub/topics").size();

        activity.findViewById(R.id.btn_send).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildService(SendTopicService.class, started).create().startCommand(0, 1);
        TestSupport.waitFor(() -> TestSupport.stored("/stub/topics").size() > before);

        JsonArray topics = TestSupport.stored("/stub/topics");
        JsonObject topic = topics.get(topics.size() - 1).getAsJsonObject();
        assertEquals("1001", topic.get("community_id").getAsString());
        assertEquals("sid=abc", topic.get("cookie").getAsString());
        JsonObject fields = topic.getAsJsonObject("fields");
        assertEquals("only a title", fields.getAsJsonArray("title").get(0).getAsString());
        assertEquals("", fields.getAsJsonArray("content").get(0).getAsString());
        assertEquals("[]", fields.getAsJsonArray("tag_ids").get(0).getAsString());
        assertEquals(null, fields.get("attachment_urls[]"));
        assertEquals(null, fields.get("video_urls[]"));
    }
}
