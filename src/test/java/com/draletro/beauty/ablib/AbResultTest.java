/*
 * Tests of the A/B lab flow against a local MockWebServer: the manager requests the config, parses
 * each clientABParam entry into the entity class registered for its key, stores it for the next
 * start and tells that entity's listeners. Further cases cover a request held until a device id
 * exists, replies lacking parameters or a vid, and several listeners on one lab. All tests share
 * the AbManager singleton and the app's key-value store, so setUp first waits for the app's own
 * start thread and then registers the lab.
 */
package com.draletro.beauty.ablib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.storage.KeyValueStore;
import com.google.gson.Gson;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AbResultTest {

    /**
     * Test lab under the key "beauty_lab"; level is filled from the reply's JSON for that key.
     */
    @AbLabEntitySymbol(abLibName = "beauty_lab")
    public static class BeautyLab implements AbEntity {
        public int level;

        @Override
        public String getKey() {
            return "beauty_lab";
        }
    }

    private AbManager manager;

    @Before
    public void setUp() throws Exception {
        // the app's own start switches the A/B manager on from its thread: let it finish first
        AppTestRunner.awaitStart(10000);
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // A singleton: a request or listener set in one test is still there in the next.
        manager = AbManager.getInstance();
        // Maps the reply key to this class so that responses parse into BeautyLab.
        manager.symbolToEntityClass.put("beauty_lab", BeautyLab.class);
    }

    @Test
    public void theStartRequestsTheLabsStoresThemAndTellsTheListeners() throws Exception {
        MockWebServer server = new MockWebServer();
        // Reply with ret 0, vid v7 and one lab, beauty_lab, at level 3.
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"errmsg\":\"\",\"data\":{\"clientABVid\":\"v7\","
                + "\"clientABParam\":{\"beauty_lab\":{\"level\":3}}}}"));
        manager.request = new AbLibRequest(server.url("/api/v1/abtestconfig").toString());
        setDeviceId("d1");
        // A last request time of 0 lets init see the config as due; after the reply, the policy is
        // expected not to be expired.
        KeyValueStore.getInstance().writeLong(AbLibUtils.REQUEST_TIME_KEY, 0L);
        final CountDownLatch told = new CountDownLatch(1);
        // Counted down by the lab's listener, so the test waits until the change has reached
        // listeners.
        AbChangeListener listener = told::countDown;
        manager.addEntityListener(BeautyLab.class, listener);

        // as the launch init (InitializeService) does
        manager.setEnabled(true);
        manager.init();

        assertTrue(told.await(10, TimeUnit.SECONDS));
        // The request body is JSON whose user_type is expected to be "0".
        assertEquals("0", new JSONObject(server.takeRequest().getBody().readUtf8()).getString("user_type"));
        assertEquals(3, manager.getEntity(BeautyLab.class).level);
        // stored for the next start, read back the way loadTestEntity reads it
        assertEquals(3, new Gson().fromJson(AbStore.readStoredValue("beauty_lab"), BeautyLab.class).level);
        assertFalse(manager.policy.isConfigExpired());
        server.shutdown();
    }

    @Test
    public void withoutADeviceIdTheRequestWaitsForTheDeviceIdEvent() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        manager.request = new AbLibRequest(server.url("/api/v1/abtestconfig").toString());
        // An empty ANDROID_ID counts as no device id: no request is expected within 300 ms.
        setDeviceId("");
        manager.setEnabled(true);

        manager.requestConfig(true);
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        setDeviceId("d1");
        // Only after the id is set and this event is dispatched does the held request go out.
        EventBus.getInstance().dispatchEvent(new Event(AbManager.DEVICE_ID_EVENT));

        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        server.shutdown();
    }

    @Test
    public void replyWithoutParametersLeavesTheLastResult() throws Exception {
        // Drives the reply handler directly, without the network; the first reply sets level 4.
        AbResponseCallback callback = new AbResponseCallback(manager);
        callback.onResponse(new JSONObject(
                "{\"data\":{\"clientABVid\":\"v7\",\"clientABParam\":{\"beauty_lab\":{\"level\":4}}}}"));

        // This reply has data but no clientABParam, so the applied and stored level both stay 4.
        callback.onResponse(new JSONObject("{\"data\":{\"clientABVid\":\"v8\"}}"));

        assertEquals(4, manager.getEntity(BeautyLab.class).level);
        assertTrue(AbStore.readStoredValue("beauty_lab").contains("\"level\":4"));
    }

    @Test
    public void everyListenerOfALabHearsOfItsUpdate() throws Exception {
        final List<String> heard = new ArrayList<>();
        AbChangeListener first = () -> heard.add("first");
        AbChangeListener second = () -> heard.add("second");
        manager.addEntityListener(BeautyLab.class, first);
        manager.addEntityListener(BeautyLab.class, second);

        new AbResponseCallback(manager).onResponse(new JSONObject(
                "{\"data\":{\"clientABVid\":\"v9\",\"clientABParam\":{\"beauty_lab\":{\"level\":6}}}}"));

        // Listeners are heard in the order they were added.
        assertEquals(Arrays.asList("first", "second"), heard);
        // Removed so that later tests on the shared manager do not call them.
        manager.removeEntityListener(BeautyLab.class, first);
        manager.removeEntityListener(BeautyLab.class, second);
    }

    @Test
    public void replyWithoutAVidStillAppliesAndStoresTheLabs() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"errmsg\":\"\",\"data\":{"
                + "\"clientABParam\":{\"beauty_lab\":{\"level\":5}}}}"));
        manager.request = new AbLibRequest(server.url("/api/v1/abtestconfig").toString());
        setDeviceId("d1");
        KeyValueStore.getInstance().writeLong(AbLibUtils.REQUEST_TIME_KEY, 0L);

        manager.setEnabled(true);
        manager.init();

        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        // Storing happens off the test thread after the request, so the check polls up to 100
        // times 50 ms, about 5 s.
        for (int i = 0; i < 100 && !String.valueOf(AbStore.readStoredValue("beauty_lab")).contains("\"level\":5"); i++) {
            Thread.sleep(50);
        }
        assertTrue("labs stored", String.valueOf(AbStore.readStoredValue("beauty_lab")).contains("\"level\":5"));
        assertEquals(5, manager.getEntity(BeautyLab.class).level);
        server.shutdown();
    }

    private static void setDeviceId(String id) {
        // The device id is read from the Secure ANDROID_ID setting of Robolectric's application.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }
}
