/*
 * Drives the app's scene-sending layers end to end against a MockWebServer. It covers a dispatch
 * path that posts a signed request and reports the JSON reply, the failure paths for a bad HTTP
 * status and a non-zero ret, a send queue that runs scenes strictly one after another, and an
 * offline sender that stores a failed request and resends it when a network event arrives. Each
 * layer is reached through getters of the shared AppEnvironment after init in setUp. Outcome turns
 * the asynchronous listener callbacks into something the test thread can wait on.
 */
package com.lemon.faceu.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.event.NetworkStateEvent;
import com.lemon.faceu.common.sign.SignUtil;
import com.lemon.faceu.common.storage.SceneRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SceneQueuesTest {

    /**
     * A fresh server is started in setUp and shut down in tearDown, so queued responses never
     * carry over between tests.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // As on Android, msgpack builds its templates by reflection rather than by generating code.
        System.setProperty("msgpack.dynamic-codegen.enabled", "false");
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Records the outcome a scene's listener receives. */
    static class Outcome implements HttpScene.HttpSceneListener {
        /**
         * Either callback counts this down, so await returns after the first outcome of any kind.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<JSONObject> response = new AtomicReference<>();
        /**
         * Set on the callback thread and read by the test thread only after await has returned.
         */
        volatile boolean success;

        @Override
        public void onSceneSuccess(HttpScene scene, JSONObject resp) {
            success = true;
            response.set(resp);
            done.countDown();
        }

        @Override
        public void onSceneFailed(HttpScene scene, JSONObject resp) {
            response.set(resp);
            done.countDown();
        }

        Outcome await() throws InterruptedException {
            // Fails the test rather than hanging if neither callback fires within 10 seconds.
            assertTrue("no result", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Builds a single-entry mutable map, the form in which HttpScene receives its request
     * parameters here.
     */
    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void theDispatchQueuePostsASignedSceneAndHandsTheReplyToItsListener() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"data\":{\"nickname\":\"Lin\"}}"));

        Outcome outcome = new Outcome();
        AppEnvironment.getInstance().getSceneQueue().execute(
                new HttpScene(server.url("/api/v1/setuserinfov2.php").toString(), params("nickname", "Lin"), null),
                outcome);

        assertTrue(outcome.await().success);
        assertEquals("Lin", outcome.response.get().getJSONObject("data").getString("nickname"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The scene's parameters are expected as a JSON object in the POST body.
        assertEquals("Lin", new JSONObject(request.getBody().readUtf8()).getString("nickname"));
        // Recomputes the signature from the six headers the request actually carried and compares
        // it with HDR-Sign, so the check holds whatever values the client filled in.
        assertEquals(SignUtil.sign(request.getHeader("pf"), request.getHeader("vr"),
                request.getHeader("HDR-Device-Time"), request.getHeader("HDR-TDID"),
                request.getHeader("HDR-TIID"), request.getHeader("ssid")), request.getHeader("HDR-Sign"));
        assertEquals(AppEnvironment.getInstance().getInstallId(), request.getHeader("HDR-TIID"));
    }

    @Test
    public void aFailedStatusOrANonZeroRetReachesTheListenerAsAFailure() throws Exception {
        // Replies are served in order: the first call gets a 500, the second a 200 whose body has
        // ret 1004.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"ret\":1004,\"errmsg\":\"kicked\"}"));
        String url = server.url("/api/v1/globalconfig").toString();

        Outcome status = new Outcome();
        // The two scenes go through two different environment getters, so both entry points are
        // checked against the failure rules.
        AppEnvironment.getInstance().getHttpSceneManager().execute(new HttpScene(url, params("a", 1), null), status);
        status.await();
        Outcome ret = new Outcome();
        AppEnvironment.getInstance().getSceneExecutor().execute(new HttpScene(url, params("a", 2), null), ret);
        ret.await();

        // An HTTP error reaches the listener as a failure with no JSON at all, while a parsed
        // reply with a non-zero ret is passed on as the failure payload.
        assertTrue(!status.success && status.response.get() == null);
        assertTrue(!ret.success);
        assertEquals(1004, ret.response.get().getInt("ret"));
    }

    @Test
    public void theSendQueueStartsTheNextSceneOnlyAfterThePreviousOneFinished() throws Exception {
        final CountDownLatch releaseFirst = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Holds the reply to /first until the test releases it or 10 seconds pass, which
                // keeps the first scene in flight.
                if (request.getPath().endsWith("first")) {
                    releaseFirst.await(10, TimeUnit.SECONDS);
                }
                return new MockResponse().setBody("{\"ret\":0}");
            }
        });

        Outcome first = new Outcome();
        Outcome second = new Outcome();
        AppEnvironment.getInstance().getSendQueue().enqueue(
                new HttpScene(server.url("/first").toString(), params("n", 1), null), "first", first, null);
        // Enqueued through a second getter while the first scene is still blocked; it must wait
        // behind the first.
        AppEnvironment.getInstance().getQueuedSceneManager().enqueue(
                new HttpScene(server.url("/second").toString(), params("n", 2), null), "second", second, null);

        assertEquals("/first", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // No second request may reach the server within 300 ms while the first reply is held.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        // Releasing the first reply must let the queue finish that scene and only then send
        // /second.
        releaseFirst.countDown();
        assertTrue(first.await().success);
        assertEquals("/second", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        assertTrue(second.await().success);
    }

    @Test
    public void theRequestSenderKeepsAFailedRequestAndResendsItWhenTheNetworkReturns() throws Exception {
        // The first send gets a 503 and the resend gets a 200.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("{\"ret\":0}"));
        OfflineSceneSender sender = AppEnvironment.getInstance().getRequestSender();

        sender.sendRequest(server.url("/api/v1/chatscreenshot.php").toString(), "chat_screenshot", params("fuid", "u2"));
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        // Exactly one record of type 2 must be stored after the failed send.
        List<Long> kept = AppEnvironment.getInstance().getAccount().getSceneStorage().getSceneIdsByType(2);
        assertEquals(1, kept.size());
        // The failure is written on the sender's thread, so the test polls until the record shows
        // one retry; its status is then expected to be 0.
        SceneRecord record = waitForRetry(kept.get(0));
        assertEquals(0, record.getStatus());

        // An event whose state is 1 is what triggers the resend through sender.onEvent.
        NetworkStateEvent online = new NetworkStateEvent();
        online.state = 1;
        sender.onEvent(online);
        RecordedRequest resent = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("u2", new JSONObject(resent.getBody().readUtf8()).getString("fuid"));
        // Polls for up to 10 seconds until the stored record is removed after the successful
        // resend.
        long deadline = System.currentTimeMillis() + 10000;
        while (!AppEnvironment.getInstance().getAccount().getSceneStorage().getSceneIdsByType(2).isEmpty()) {
            assertTrue("resent request not removed", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * Re-reads the stored record every 20 ms until its retry count is 1, and fails once 10 seconds
     * have passed.
     */
    private static SceneRecord waitForRetry(long id) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            SceneRecord record = AppEnvironment.getInstance().getAccount().getSceneStorage().getScene(id);
            if (record.getRetryCount() == 1) {
                return record;
            }
            assertTrue("failure not recorded", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
