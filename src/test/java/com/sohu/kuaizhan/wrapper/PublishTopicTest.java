/*
 * Drives the publish screen end to end under Robolectric and checks the topic that the send
 * service posts to the stub server. Each test starts from a screen opened with a fixed community
 * id, a cookie, three photo files in the media store and a title already typed. Tests choose
 * photos, audio, tags and a video link through the real widgets. Then send() taps send, runs the
 * service the screen started and waits for it to stop itself. After that, lastTopic() and values()
 * read back what the server stored.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.activity.SelectPhotoActivity;
import com.sohu.kuaizhan.wrapper.community.service.SendTopicService;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PublishTopicTest {

    private PublishTopicActivity mPublish;

    @Before
    public void openPublishScreen() throws Exception {
        TestSupport.startStub();
        // The first test expects these exact values back as the topic's community_id and cookie.
        KZApplication.getInstance().mCommunityId = "1001";
        KZApplication.getInstance().mCookie = "sid=abc";
        // Three small files, photo1.jpg to photo3.jpg, are listed as images and no videos are
        // listed. The first test shows that picker cell n maps to photoN.
        TestSupport.mediaStore(TestSupport.mediaFiles("photo", 3), Collections.<String>emptyList());
        mPublish = TestSupport.openPublishScreen();
        ((EditText) mPublish.findViewById(R.id.et_title)).setText("周末游");
    }

    private void tap(int id) {
        mPublish.findViewById(id).performClick();
    }

    /** Sends, runs the service the screen starts, and returns it once it has stopped. */
    private ServiceController<SendTopicService> send() throws Exception {
        tap(R.id.btn_send);
        // Sending closes the screen at once, and the posting is left to the service it started.
        assertTrue(mPublish.isFinishing());
        Intent started = shadowOf(mPublish).getNextStartedService();
        final ServiceController<SendTopicService> service = Robolectric.buildService(SendTopicService.class, started);
        // Robolectric only records a started service, so the test creates it and delivers the
        // recorded start intent by hand.
        service.create().startCommand(0, 1);
        // waitFor idles the main looper between checks so that posted work can finish, and it
        // fails after ten seconds.
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    private JsonObject lastTopic() throws Exception {
        JsonArray topics = TestSupport.stored("/stub/topics");
        // Only the newest entry is checked, so topics stored by earlier tests on the same server
        // don't matter. An empty array would throw here.
        return topics.get(topics.size() - 1).getAsJsonObject();
    }

    /**
     * A missing field gives an empty list, so an absent field and an empty array compare the same.
     */
    private static List<String> values(JsonObject fields, String name) {
        List<String> values = new ArrayList<>();
        if (fields.has(name)) {
            for (JsonElement value : fields.getAsJsonArray(name)) {
                values.add(value.getAsString());
            }
        }
        return values;
    }

    @Test
    public void topicCarriesWhatTheUserEntered() throws Exception {
        ((EditText) mPublish.findViewById(R.id.et_content)).setText("海边");
        // Opens the image panel. Clicking grid item 0 then starts the photo picker, which is built
        // from the intent that was recorded.
        tap(R.id.layout_image);
        ((GridView) mPublish.findViewById(R.id.layout_pic)).performItemClick(null, 0, 0);
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class,
                shadowOf(mPublish).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        // Picks photo1 and then photo3. The attachment names are expected below in this same
        // order.
        TestSupport.cell(grid, 1).findViewById(R.id.layout_select).performClick();
        TestSupport.cell(grid, 3).findViewById(R.id.layout_select).performClick();
        picker.findViewById(R.id.tv_sure_big_photos).performClick();

        tap(R.id.layout_record_audio);
        // Starts recording and lets 2.1 seconds of main-looper time pass. The second tap stops it,
        // and the recording is sent as audio.m4a after the photos.
        tap(R.id.layout_audio_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        tap(R.id.layout_audio_record);

        tap(R.id.layout_selected_tag);
        final CommFlowLayout tags = (CommFlowLayout) mPublish.findViewById(R.id.layout_flow);
        // The flow layout stays empty until the tag reply is handled on the main looper.
        TestSupport.waitFor(() -> tags.getChildCount() > 0);
        // This is the second tag, whose id the assertion below expects to go out as 12.
        tags.getChildAt(1).performClick();

        tap(R.id.layout_record_video);
        tap(R.id.layout_net_video);
        ((EditText) mPublish.findViewById(R.id.et_video_url)).setText("http://v.youku.com/v_show/id_XMjQ4.html");
        tap(R.id.btn_confirm);
        // Confirming starts a lookup of the link, and the video preview becomes visible only once
        // that lookup is handled.
        TestSupport.waitFor(() -> mPublish.findViewById(R.id.layout_video).getVisibility() == View.VISIBLE);

        send();
        JsonObject topic = lastTopic();
        assertEquals("1001", topic.get("community_id").getAsString());
        assertEquals("sid=abc", topic.get("cookie").getAsString());
        // Only the prefix of the browser-style user agent is fixed.
        assertTrue(topic.get("user_agent").getAsString().startsWith("Mozilla/5.0"));
        JsonObject fields = topic.getAsJsonObject("fields");
        assertEquals(Collections.singletonList("ORDINARY"), values(fields, "form_id"));
        assertEquals(Collections.singletonList("周末游"), values(fields, "title"));
        assertEquals(Collections.singletonList("海边"), values(fields, "content"));
        // tag_ids is a single string that holds a JSON array, not a list of separate ids.
        assertEquals(Collections.singletonList("[\"12\"]"), values(fields, "tag_ids"));
        // The youku page link goes out as its embed player address, built from its id_XMjQ4 part.
        assertEquals(Collections.singletonList("http://player.youku.com/embed/XMjQ4"), values(fields, "video_urls[]"));

        // Each attachment URL is mapped back to the name the server stored for it. The regex
        // strips any underscore followed by digits, so audio_123.m4a becomes audio.m4a. The 1 in
        // photo1 stays because no underscore comes before it.
        List<String> names = new ArrayList<>();
        for (String url : values(fields, "attachment_urls[]")) {
            for (JsonElement file : TestSupport.stored("/stub/files")) {
                if (file.getAsJsonObject().get("url").getAsString().equals(url)) {
                    names.add(file.getAsJsonObject().get("name").getAsString().replaceAll("_\\d+", ""));
                }
            }
        }
        // The photos come in the order picked, followed by the recording.
        assertEquals(Arrays.asList("photo1.jpg", "photo3.jpg", "audio.m4a"), names);
    }

    @Test
    public void titleOnlyTopicCarriesEmptyLists() throws Exception {
        send();
        JsonObject fields = lastTopic().getAsJsonObject("fields");
        assertEquals(Collections.singletonList("周末游"), values(fields, "title"));
        // An empty body is still sent, as one empty string.
        assertEquals(Collections.singletonList(""), values(fields, "content"));
        // With no tags chosen, the field holds an empty JSON array string rather than being left
        // out.
        assertEquals(Collections.singletonList("[]"), values(fields, "tag_ids"));
        // These lists pass whether the fields are absent or empty arrays, since values() treats
        // both alike.
        assertEquals(Collections.emptyList(), values(fields, "attachment_urls[]"));
        assertEquals(Collections.emptyList(), values(fields, "video_urls[]"));
    }

    @Test
    public void failedUploadSendsNoTopic() throws Exception {
        // The count is taken first because the server may already hold topics from earlier tests.
        int before = TestSupport.stored("/stub/topics").size();
        tap(R.id.layout_image);
        ((GridView) mPublish.findViewById(R.id.layout_pic)).performItemClick(null, 0, 0);
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class,
                shadowOf(mPublish).getNextStartedActivity()).setup().get();
        TestSupport.cell((GridView) picker.findViewById(R.id.gv_photos), 2).findViewById(R.id.layout_select).performClick();
        picker.findViewById(R.id.tv_sure_big_photos).performClick();
        // Deletes the files after the picker has returned them, so the chosen photo2 can no longer
        // be read when sending.
        TestSupport.mediaFiles("photo", 3).forEach(path -> new java.io.File(path).delete());

        // send() still waits for the service to stop itself, so the count below is taken only
        // after the service has finished.
        send();
        // No topic is posted when an attachment can't be uploaded.
        assertEquals(before, TestSupport.stored("/stub/topics").size());
    }
}
