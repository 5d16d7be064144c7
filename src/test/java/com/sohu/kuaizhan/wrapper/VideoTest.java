/*
 * Tests the video part of the publish screen. It covers recognising a typed link by its site,
 * turning the link into a player address through a lookup on the stub server, and picking or
 * recording a local video that is uploaded before it is previewed. Each test opens a fresh screen
 * on the video tab. previewAddress waits for the preview, taps it and reads the address handed to
 * the player. That address is compared with the expected player address or with the URL the server
 * stored for the last upload.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sohu.kuaizhan.wrapper.community.UrlUtils;
import com.sohu.kuaizhan.wrapper.community.activity.PlayWebVideoActivity;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.activity.SelectPhotoActivity;
import com.sohu.kuaizhan.wrapper.community.okhttp.OkRequestFactory;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private PublishTopicActivity mPublish;

    @BeforeClass
    public static void startStub() throws Exception {
        TestSupport.startStub();
    }

    @Before
    public void openVideoTab() {
        mPublish = TestSupport.openPublishScreen();
        // Each test starts on the video tab, which offers the link and local-video choices.
        mPublish.findViewById(R.id.layout_record_video).performClick();
    }

    private boolean shown(int id) {
        return mPublish.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The address that goes out with the post, as the preview hands it to the player. */
    private String previewAddress() throws Exception {
        // The preview appears only after the lookup or upload is handled on the main looper.
        TestSupport.waitFor(() -> shown(R.id.layout_video));
        mPublish.findViewById(R.id.iv_video_content).performClick();
        // Tapping the preview starts the player activity, and the address extra of that intent is
        // returned.
        return shadowOf(mPublish).getNextStartedActivity().getStringExtra(PlayWebVideoActivity.KEY_VIDEO_URL);
    }

    private void typeLink(String link) {
        mPublish.findViewById(R.id.layout_net_video).performClick();
        ((EditText) mPublish.findViewById(R.id.et_video_url)).setText(link);
        mPublish.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void linksAreRecognisedBySite() {
        // getVideoType returns -1 for text that isn't a link, and for a link on an unknown host
        // even when a known site's name appears in its path.
        assertEquals(-1, UrlUtils.getVideoType("hello"));
        assertEquals(-1, UrlUtils.getVideoType("http://www.example.com/tv.sohu.com"));
        assertEquals(1, UrlUtils.getVideoType("http://my.tv.sohu.com/us/1/2.shtml"));
        // The scheme is optional and the site match ignores case.
        assertEquals(2, UrlUtils.getVideoType("www.tudou.com/programs/view/x/"));
        assertEquals(3, UrlUtils.getVideoType("HTTPS://V.YOUKU.COM/v_show/id_X.html"));
        assertEquals(4, UrlUtils.getVideoType("https://v.qq.com/x/page/a.html?vid=b"));
        String link = "http://tv.sohu.com/a.shtml?x=1&y=2#z";
        // The link must come back whole as a single query parameter, so its ?, & and # must not be
        // taken as part of the request's own address.
        assertEquals(link, OkRequestFactory.getClubVideoInfoRequest("sohu", link).url().queryParameter("url"));
        assertEquals(link, OkRequestFactory.getYoukuVideoInfoRequest(link).url().queryParameter("video_url"));
    }

    @Test
    public void eachSiteReachesThePreviewWithItsAddress() throws Exception {
        // Text that isn't a recognised link leaves the confirm button in the second text colour
        // and keeps the input panel open.
        typeLink("hello");
        TextView confirm = (TextView) mPublish.findViewById(R.id.btn_confirm);
        assertEquals(mPublish.getResources().getColor(R.color.comm_second_text), confirm.getCurrentTextColor());
        assertTrue(shown(R.id.layout_upload));
        // Back leaves the input panel so that typeLink can open it afresh.
        mPublish.findViewById(R.id.btn_back).performClick();

        // Each pair is a page link and the player address it should become. For example,
        // n462155123 carries over from the sohu page to its player path, and the qq vid is kept
        // with fixed tiny and auto parameters.
        String[][] cases = {
                {"http://tv.sohu.com/20160801/n462155123.shtml", "http://tv.sohu.com/player/n462155123"},
                {"http://www.tudou.com/programs/view/abc123/", "http://www.tudou.com/player/abc123"},
                {"http://v.youku.com/v_show/id_XMTY5NjE2==.html", "http://player.youku.com/embed/XMTY5NjE2=="},
                {"https://v.qq.com/x/page/a.html?vid=m0021", "http://v.qq.com/iframe/player.html?vid=m0021&tiny=0&auto=1"}};
        for (String[] each : cases) {
            typeLink(each[0]);
            // The page link serves as the failure message, naming the case that failed.
            assertEquals(each[0], each[1], previewAddress());
            // Deleting the preview returns to the source choice, so every case starts from the
            // same state.
            mPublish.findViewById(R.id.iv_delete_video).performClick();
            assertTrue(shown(R.id.layout_select_type));
        }

        // The player gets the first case's address and must load it into the WebView it places as
        // the content's first child.
        Intent play = new Intent(mPublish, PlayWebVideoActivity.class).putExtra("video_url", cases[0][1]);
        Activity player = Robolectric.buildActivity(PlayWebVideoActivity.class, play).setup().get();
        WebView webView = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(cases[0][1], shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refusedLookupShowsTheToast() throws Exception {
        // sohu answers 404, tudou an answer without its data
        for (String link : new String[]{"http://tv.sohu.com/", "http://www.tudou.com/"}) {
            // The reset stops the wait below from matching a toast left by the previous link.
            ShadowToast.reset();
            typeLink(link);
            // A dialog is showing while the lookup is in flight.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            TestSupport.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // After the failure, the input panel stays open so the link can be changed.
            assertTrue(shown(R.id.layout_upload));
            mPublish.findViewById(R.id.btn_back).performClick();
        }
    }

    private SelectPhotoActivity openVideoPicker() {
        mPublish.findViewById(R.id.layout_local_video).performClick();
        Intent intent = shadowOf(mPublish).getNextStartedActivity();
        return Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
    }

    @Test
    public void localVideoIsUploadedAndPreviewed() throws Exception {
        // Two files, video1.jpg and video2.jpg, get durations of 3000 and 64000 ms from 3000 + i ×
        // 61000 in the media store.
        List<String> videos = TestSupport.mediaFiles("video", 2);
        TestSupport.mediaStore(Collections.<String>emptyList(), videos);
        SelectPhotoActivity picker = openVideoPicker();
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        assertEquals("所有视频", ((TextView) picker.findViewById(R.id.tv_photo_dir)).getText().toString());
        // Cell 0 holds the camera, so cell 2 is the second video, and its 64000 ms shows as 1:04.
        assertEquals("1:04", ((TextView) TestSupport.cell(grid, 2).findViewById(R.id.txt_show_time)).getText().toString());
        TestSupport.cell(grid, 1).findViewById(R.id.img_photo).performClick();
        // Tapping a thumbnail starts an activity on the first video file's own address.
        assertEquals(Uri.fromFile(new File(videos.get(0))), shadowOf(picker).getNextStartedActivity().getData());
        View chosen = TestSupport.cell(grid, 1);
        chosen.findViewById(R.id.layout_select).performClick();
        TestSupport.cell(grid, 2).findViewById(R.id.layout_select).performClick();
        // Only one video may be chosen, so the second tap is refused with a toast.
        assertEquals("视频只能选择一个哦～", ShadowToast.getTextOfLatestToast());
        // Rebinding the chosen cell's view for position 2 must clear its selected mark. Otherwise
        // a reused view would show a choice its new position doesn't hold. A freshly bound cell 1
        // still shows as selected.
        grid.getAdapter().getView(2, chosen, grid);
        assertFalse(chosen.findViewById(R.id.img_select).isSelected());
        assertTrue(TestSupport.cell(grid, 1).findViewById(R.id.img_select).isSelected());
        // The counter reads the number chosen over the one-video limit.
        assertEquals("完成(1/1)", ((TextView) picker.findViewById(R.id.tv_sure_big_photos)).getText().toString());
        picker.findViewById(R.id.tv_sure_big_photos).performClick();

        // Confirming uploads the file. The preview address must equal the URL the server stored
        // for it, under the file's own name.
        String address = previewAddress();
        JsonArray files = TestSupport.stored("/stub/files");
        assertEquals(address, files.get(files.size() - 1).getAsJsonObject().get("url").getAsString());
        assertEquals("video1.jpg", files.get(files.size() - 1).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void recordedVideoIsUploadedOrItsFailureShown() throws Exception {
        // An empty store leaves only the camera cell, at position 0.
        TestSupport.mediaStore(Collections.<String>emptyList(), Collections.<String>emptyList());
        SelectPhotoActivity picker = openVideoPicker();
        TestSupport.cell((GridView) picker.findViewById(R.id.gv_photos), 0).findViewById(R.id.img_camera).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The camera intent names the output file, and the test writes two bytes there so the file
        // has content.
        File video = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.write(video.toPath(), new byte[]{1, 2});
        // Stopping the server before the result arrives makes this upload fail.
        TestSupport.stopStub();
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        // The picker closes as soon as the recording is returned, and the failure shows later as a
        // toast.
        assertTrue(picker.isFinishing());
        TestSupport.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.startStub();
        // With the server back, a second recording is uploaded, and its preview must carry the
        // stored URL.
        picker = openVideoPicker();
        TestSupport.cell((GridView) picker.findViewById(R.id.gv_photos), 0).findViewById(R.id.img_camera).performClick();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        String address = previewAddress();
        JsonArray files = TestSupport.stored("/stub/files");
        assertEquals(files.get(files.size() - 1).getAsJsonObject().get("url").getAsString(), address);
    }
}
