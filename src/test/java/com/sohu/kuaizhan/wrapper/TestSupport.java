package com.sohu.kuaizhan.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.cordova.CommunityImpl;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * Shared steps of the tests: the stub server on the port that surefire's proxy settings name, the
 * publish screen opened as the web pages open it, and waiting for work off the main thread.
 */
public class TestSupport {

    public static final int STUB_PORT = Integer.getInteger("http.proxyPort");

    private static StubServer sStub;

    public static void startStub() throws Exception {
        if (sStub == null) {
            sStub = new StubServer(STUB_PORT, new File("target"), new File("stubs/server/tags.json"));
        }
    }

    public static void stopStub() throws Exception {
        if (sStub != null) {
            sStub.stop();
            sStub = null;
        }
    }

    /** What the stub server stored: /stub/topics or /stub/files. */
    public static JsonArray stored(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + STUB_PORT + path).openConnection();
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    /** The publish screen, opened through CommunityImpl.goPublish from a host activity. */
    public static PublishTopicActivity openPublishScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CommunityImpl(host).goPublish();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PublishTopicActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
