/*
 * Checks the tag tab of the publish screen. It covers loading a community's tags from the stub
 * server, the limit of three selected tags, and the failed-load state that retries when tapped. It
 * also checks that ResultCallback posts each call outcome to the main looper instead of running it
 * at once. Each UI test opens a fresh screen through TestSupport, which first unregisters the
 * previous screen's panel from EventBus.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowLayout;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class TagTest {

    private PublishTopicActivity mPublish;

    private CommFlowLayout mFlow;

    @Before
    public void startStub() throws Exception {
        // startStub reuses a running server, so calling it before every test brings the server
        // back after a test that stopped it.
        TestSupport.startStub();
    }

    private void openTagTab(String communityId) {
        // The tag request uses whatever id the application holds at the moment it loads.
        KZApplication.getInstance().mCommunityId = communityId;
        mPublish = TestSupport.openPublishScreen();
        mPublish.findViewById(R.id.layout_selected_tag).performClick();
        mFlow = (CommFlowLayout) mPublish.findViewById(R.id.layout_flow);
    }

    private List<String> shownTags() throws Exception {
        // Names are read only after the first tag view has been added.
        TestSupport.waitFor(() -> mFlow.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mFlow.getChildCount(); i++) {
            names.add(((TextView) mFlow.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private void waitForFailedState() throws Exception {
        TestSupport.waitFor(() -> "标签加载失败，点击重试".equals(
                ((TextView) mPublish.findViewById(R.id.tv_state)).getText().toString()));
    }

    private void tapPanel() {
        ((View) mPublish.findViewById(R.id.layout_state).getParent()).performClick();
    }

    @Test
    public void communityTagsShowAndUpToThreeAreChosen() throws Exception {
        openTagTab("1001");
        assertEquals(Arrays.asList("旅行", "美食", "摄影", "音乐", "运动"), shownTags());
        assertTrue(mPublish.findViewById(R.id.layout_tag_scroll).getVisibility() == View.VISIBLE);
        // Taps the first four tags. The fourth is refused with a toast and stays unselected.
        for (int i = 0; i < 4; i++) {
            mFlow.getChildAt(i).performClick();
        }
        assertEquals("最多只能选择3个标签", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(true, true, true, false), Arrays.asList(mFlow.getChildAt(0).isSelected(),
                mFlow.getChildAt(1).isSelected(), mFlow.getChildAt(2).isSelected(), mFlow.getChildAt(3).isSelected()));
        // Deselecting one tag frees a slot, so the fourth can now be selected.
        mFlow.getChildAt(0).performClick();
        mFlow.getChildAt(3).performClick();
        assertTrue(!mFlow.getChildAt(0).isSelected() && mFlow.getChildAt(3).isSelected());
    }

    @Test
    public void failedLoadIsRetriedByTapping() throws Exception {
        // The screen opens with an empty id. The id then changes to 1002 and the server is
        // stopped, so loading ends in the failed state.
        openTagTab("");
        KZApplication.getInstance().mCommunityId = "1002";
        TestSupport.stopStub();
        waitForFailedState();
        // A retry while the server is still down lands in the failed state again.
        tapPanel();
        waitForFailedState();
        TestSupport.startStub();
        tapPanel();
        // The list expected differs from community 1001's, so the retry uses the id that is
        // current when the panel is tapped.
        assertEquals(Arrays.asList("读书", "电影", "游戏"), shownTags());
    }

    @Test
    public void callOutcomesReachTheirCallbacksOnTheMainThread() {
        final List<String> outcomes = new ArrayList<>();
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                outcomes.add("success " + data);
            }

            @Override
            protected void onRequestFailure(Throwable t) {
                outcomes.add("request " + t.getMessage());
            }

            @Override
            protected void onResponseFailure(ResponseBody responseBody) {
                outcomes.add("response " + responseBody.contentLength());
            }
        };
        callback.onResponse(null, Response.success("tags"));
        callback.onResponse(null, Response.<String>error(500, ResponseBody.create(null, "boom")));
        callback.onFailure(null, new java.io.IOException("offline"));
        // None of the three outcomes has run yet, because each one is posted to the main looper.
        assertTrue(outcomes.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The outcomes run in the order they were posted. The error body "boom" is 4 bytes long,
        // which gives response 4. onFailure passes on the exception's message.
        assertEquals(Arrays.asList("success tags", "response 4", "request offline"), outcomes);
    }
}
