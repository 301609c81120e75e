package com.draletro.beauty.ablib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lemon.faceu.common.core.AppEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbResultTest {

    @AbLabEntitySymbol(abLibName = "beauty_lab")
    public static class BeautyLab implements AbEntity {
        public int level;

        @Override
        public String getKey() {
            return "beauty_lab";
        }
    }

    private AbManager manager;
    private int updates;

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        manager = AbManager.getInstance();
        manager.symbolToEntityClass.put("beauty_lab", BeautyLab.class);
    }

    @Test
    public void serverResultBecomesTheEntityItIsStoredAndListenersHear() throws Exception {
        AbChangeListener listener = new AbChangeListener() {
            @Override
            public void onAbUpdated() {
                updates++;
            }
        };
        manager.addEntityListener(BeautyLab.class, listener);

        new AbResponseCallback(manager).onResponse(new JSONObject(
                "{\"data\":{\"clientABVid\":\"v7\",\"clientABParam\":{\"beauty_lab\":{\"level\":3}}}}"));

        assertEquals(3, manager.getEntity(BeautyLab.class).level);
        assertEquals(1, updates);
        // stored for the next start, read back the way loadTestEntity reads it
        assertEquals(3, new Gson().fromJson(AbStore.readStoredValue("beauty_lab"), BeautyLab.class).level);
        assertFalse(manager.policy.isConfigExpired());
    }

    @Test
    public void replyWithoutParametersLeavesTheLastResult() throws Exception {
        AbResponseCallback callback = new AbResponseCallback(manager);
        callback.onResponse(new JSONObject(
                "{\"data\":{\"clientABVid\":\"v7\",\"clientABParam\":{\"beauty_lab\":{\"level\":4}}}}"));

        callback.onResponse(new JSONObject("{\"data\":{\"clientABVid\":\"v8\"}}"));

        assertEquals(4, manager.getEntity(BeautyLab.class).level);
        assertTrue(AbStore.readStoredValue("beauty_lab").contains("\"level\":4"));
    }
}
