/*
 * Robolectric tests of the publish screen's voice tab. They cover recording through the reply
 * panel, the length limits, playback through the shadowed MediaPlayer, clearing a clip, a recorder
 * that can't start, and the permission callback. Each test begins with the audio tab open. Time
 * passes only when idle advances the main looper's clock, so recorder ticks and any automatic stop
 * happen inside those calls.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.fragment.CommReplyFragment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private PublishTopicActivity mPublish;

    @Before
    public void openAudioTab() {
        // Runs before each test: opens the screen and taps the audio tab so the record button is
        // shown.
        mPublish = TestSupport.openPublishScreen();
        mPublish.findViewById(R.id.layout_record_audio).performClick();
    }

    private void idle(long millis) {
        // Runs every main-looper task due within the span, delayed ticks included, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) mPublish.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return mPublish.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Records for the given time and returns the clip's path, or null when none is kept. */
    private String record(long millis) {
        // The first tap starts recording. The cache listing is taken after the tap, when the clip
        // file already exists, and its last entry is what the helper returns.
        mPublish.findViewById(R.id.layout_audio_record).performClick();
        File[] before = mPublish.getCacheDir().listFiles();
        idle(millis);
        // If the panel left the recording state by itself, the record button is hidden and the
        // stopping tap is skipped.
        if (shown(R.id.layout_audio_record)) {
            assertEquals("点击停止录音", text(R.id.tv_hint));
            mPublish.findViewById(R.id.layout_audio_record).performClick();
        }
        // The play row is shown only when a clip was kept; a dropped clip leaves it hidden and
        // gives null.
        return shown(R.id.layout_play_audio) ? before[before.length - 1].getPath() : null;
    }

    @Test
    public void clipIsRecordedPlayedAndCleared() {
        // 3050 ms of recording is shown as 3 seconds in the clip's time label.
        String clip = record(3050);
        assertEquals("3\u201c", text(R.id.tv_time));

        // Registers the clip with the shadow player as 3000 ms long, so playback ends after 3 s of
        // idle time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        mPublish.findViewById(R.id.layout_play_audio).performClick();
        ImageView indicator = (ImageView) mPublish.findViewById(R.id.iv_gif_audio);
        // While the clip plays the indicator holds a GifDrawable; at 3100 ms, past the 3000 ms
        // clip, it no longer does.
        assertTrue(indicator.getDrawable() instanceof GifDrawable);
        idle(3100);
        assertFalse(indicator.getDrawable() instanceof GifDrawable);

        // Closing the clip returns the panel to the record button with its idle hint.
        mPublish.findViewById(R.id.iv_close).performClick();
        assertTrue(shown(R.id.layout_audio_record));
        assertEquals("点击开始录音", text(R.id.tv_hint));
    }

    @Test
    public void shortClipIsDroppedAndLongOneStopsItself() {
        // 500 ms is too short: no clip is kept, a toast says so, and the hint goes back to its
        // idle text.
        assertEquals(null, record(500));
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals("点击开始录音", text(R.id.tv_hint));

        mPublish.findViewById(R.id.layout_audio_record).performClick();
        // 59.5 s in, the running counter shows 59. Another 1.5 s passes the minute, and the panel
        // stops by itself, shows the play row and writes the length as 1'00.
        idle(59500);
        assertEquals("59\u201c", text(R.id.tv_recorded_time));
        idle(1500);
        assertTrue(shown(R.id.layout_play_audio));
        assertEquals("1'00\u201d", text(R.id.tv_time));
    }

    @Test
    public void clipThatCannotPlayGoesBackToRecording() {
        String clip = record(2000);
        // Makes the shadow player throw for this clip, so tapping play toasts a failure and sends
        // the panel back to recording.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new IOException("unreadable"));
        mPublish.findViewById(R.id.layout_play_audio).performClick();
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.layout_audio_record));
    }

    @Test
    public void recorderThatFailsIsReported() throws Exception {
        // Replacing the cache directory with a plain file stops the clip file from being created,
        // so AudioRecorder's start fails and the panel toasts its failure.
        File cache = mPublish.getCacheDir();
        for (File file : cache.listFiles()) {
            file.delete();
        }
        cache.delete();
        cache.createNewFile();
        mPublish.findViewById(R.id.layout_audio_record).performClick();
        assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
        assertEquals("点击开始录音", text(R.id.tv_hint));
    }

    @Test
    public void permissionResultsReachThePanel() {
        // Calls the panel's permission callback directly. A denial toasts, while a grant with
        // request code 100 starts recording at once, as the hint shows.
        CommReplyFragment panel = (CommReplyFragment) mPublish.getFragmentManager().findFragmentById(R.id.layout_reply);
        String[] audio = {"android.permission.RECORD_AUDIO"};
        panel.onRequestPermissionsResult(100, audio, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有录音权限", ShadowToast.getTextOfLatestToast());
        panel.onRequestPermissionsResult(100, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("点击停止录音", text(R.id.tv_hint));
    }
}
