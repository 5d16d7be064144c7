package com.sohu.kuaizhan.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.cordova.CommunityImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * Shared steps of the tests: the stub server on the port that surefire's proxy settings name, the
 * publish screen opened as the web pages open it, and waiting for work off the main thread.
 */
public class TestSupport {

    /**
     * Unboxing null throws, so without the http.proxyPort system property this class fails to
     * initialise.
     */
    public static final int STUB_PORT = Integer.getInteger("http.proxyPort");

    private static StubServer sStub;

    public static void startStub() throws Exception {
        // There is one server per JVM: repeated starts do nothing, and what it stored outlives
        // each test and test class.
        if (sStub == null) {
            sStub = new StubServer(STUB_PORT, new File("target"), new File("stubs/server/tags.json"));
        }
    }

    public static void stopStub() throws Exception {
        if (sStub != null) {
            sStub.stop();
            // Cleared so the next startStub builds a new server.
            sStub = null;
        }
    }

    /** What the stub server stored: /stub/topics or /stub/files. */
    public static JsonArray stored(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + STUB_PORT + path).openConnection();
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // The answer must be a JSON array.
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    private static Object sPanel;

    /**
     * The publish screen, opened through CommunityImpl.goPublish from a host activity. The panel of
     * the one opened before stops hearing events, as it would once its screen closed.
     */
    public static PublishTopicActivity openPublishScreen() {
        // EventBus.getDefault() is shared by the whole process. Without this, every earlier panel
        // would hear events meant for the new one.
        if (sPanel != null && EventBus.getDefault().isRegistered(sPanel)) {
            EventBus.getDefault().unregister(sPanel);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CommunityImpl(host).goPublish();
        // Opens the screen with the very intent goPublish started, extras included.
        Intent intent = shadowOf(host).getNextStartedActivity();
        PublishTopicActivity screen = Robolectric.buildActivity(PublishTopicActivity.class, intent).setup().get();
        // Kept so the next call can unregister it.
        sPanel = screen.getFragmentManager().findFragmentById(R.id.layout_reply);
        return screen;
    }

    /** Files of a few bytes each in the app's files folder, standing for photos or videos. */
    public static List<String> mediaFiles(String prefix, int count) throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Files are named .jpg whatever the prefix, so videos become video1.jpg and so on.
            // Each holds its own name's bytes, e.g. 6 for photo1.
            File file = new File(KZApplication.getInstance().getFilesDir(), prefix + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write((prefix + i).getBytes(StandardCharsets.UTF_8));
            }
            paths.add(file.getPath());
        }
        return paths;
    }

    /** The device's media store, holding these images and videos (each with a thumbnail). */
    public static void mediaStore(List<String> images, List<String> videos) {
        // The authority "media" is MediaStore's, so resolver queries on MediaStore URIs reach this
        // provider.
        FakeMediaStore store = Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
        for (String image : images) {
            store.images.addRow(new Object[]{image});
        }
        for (int i = 0; i < videos.size(); i++) {
            // Ids start at 0 and durations at 3000 ms, 61 s apart, so the second video lasts 64000
            // ms.
            store.videos.addRow(new Object[]{i, videos.get(i), 3000 + i * 61000});
            store.thumbnails.addRow(new Object[]{i, videos.get(i) + ".thumb"});
        }
    }

    public static class FakeMediaStore extends ContentProvider {
        final MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        final MatrixCursor videos = new MatrixCursor(new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
        final MatrixCursor thumbnails = new MatrixCursor(new String[]{MediaStore.Video.Thumbnails.VIDEO_ID,
                MediaStore.Video.Thumbnails.DATA});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and order are ignored. Any other URI, thumbnails
            // included, gets the thumbnails cursor.
            return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images
                    : uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? videos : thumbnails;
        }

        /** The framework scans a camera's output file through here; the file keeps its address. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The view of a grid's cell, bound by its adapter as the grid binds it. */
    public static View cell(GridView grid, int position) {
        // No view is offered for reuse, so each call may return a new view that is not attached to
        // the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time between runs of posted main-thread work.
            Thread.sleep(20);
        }
    }
}
