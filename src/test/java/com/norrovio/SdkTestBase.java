/*
 * Gives each SDK test a mock HTTP backend whose base URL is written to the norrovio.endpoint
 * system property before the test and cleared after it. The dispatcher picks each response by
 * request path, and a test can assign failPath to make one path prefix answer 500. flush drives
 * the SDK's executor and the main looper so queued work reaches the server. requests then drains
 * what the server recorded, and find picks one entry by path prefix. stopServer flushes first, so
 * work a test leaves behind still runs against the live server.
 */
package com.norrovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norrovio.lib.helper.AmExecutor;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The tracking backend for SDK tests: a MockWebServer set as norrovio.endpoint. It answers
 * registerUuid with an amUuid, the deep link with launch extras, a .png path with a picture,
 * failPath with 500, all else 200.
 */
public abstract class SdkTestBase {
    protected MockWebServer server = new MockWebServer();
    protected Application app;
    /**
     * Recorded paths begin with "/", so the default "none" matches no request until a test assigns
     * a real prefix.
     */
    protected String failPath = "none";

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // This check runs before every other route, so a failPath prefix overrides them
                // all, including registerUuid and the .png picture.
                if (path.startsWith(failPath)) {
                    return new MockResponse().setResponseCode(500);
                }
                // The match is on the whole path with any query string, so "/picture.png?x" would
                // not match here and would get 200 "{}" instead.
                if (path.endsWith(".png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(picture());
                }
                if (path.startsWith("/tracking/registerUuid.json")) {
                    return new MockResponse().setBody("{\"amUuid\":\"uuid-1\"}");
                }
                // Only the deep-link path gets the action and link body; any other path gets
                // status 200 with an empty JSON object.
                return new MockResponse().setBody(path.startsWith("/api/push/deepLink.json") ? "{\"action\":\"recipe\",\"link\":\"42\"}" : "{}");
            }
        });
        server.start();
        // The property is set only after start(), so it carries the port the server actually bound
        // to.
        System.setProperty("norrovio.endpoint", server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        // Flushing before the property is cleared lets pending SDK work still find the endpoint
        // and the running server.
        flush();
        System.clearProperty("norrovio.endpoint");
        server.shutdown();
    }

    private static Buffer picture() {
        try {
            // The path is relative to the working directory; a missing file fails the test as an
            // AssertionError instead of sending an empty response.
            return new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/cover_placeholder.png")));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the SDK's worker thread and the main looper until both are idle.
     */
    protected void flush() throws Exception {
        // Executor work can post to the main looper, which can queue more executor work, so each
        // round drains one more level, up to four.
        for (int i = 0; i < 4; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            AmExecutor.Wrapper.executor.execute(latch::countDown);
            // The result of await is ignored, so after 20 seconds the loop carries on without
            // failing the test.
            latch.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The requests received since the last call, each as "path body".
     */
    protected List<String> requests() throws Exception {
        List<String> result = new ArrayList<>();
        RecordedRequest request;
        // With a zero timeout, takeRequest returns null as soon as the queue is empty, so only
        // requests that have already arrived are taken; they are consumed, and the next call sees
        // only newer ones.
        while ((request = server.takeRequest(0, TimeUnit.SECONDS)) != null) {
            result.add(request.getPath() + " " + request.getBody().readUtf8());
        }
        return result;
    }

    /**
     * Returns the first entry in arrival order whose path starts with the prefix; when none does,
     * the AssertionError lists every request for diagnosis.
     */
    protected static String find(List<String> requests, String path) {
        for (String request : requests) {
            if (request.startsWith(path)) {
                return request;
            }
        }
        throw new AssertionError("No request to " + path + " in " + requests);
    }
}
