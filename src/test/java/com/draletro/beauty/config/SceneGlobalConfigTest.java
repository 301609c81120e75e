/*
 * Feeds SceneGlobalConfig server replies through onSceneSuccess and checks their effects. The
 * first reply carries an appcfg section and a config_switch section. Their values must land in the
 * server settings, the system settings and AppContextHolder, and the h5 jump list must register a
 * web entrance and post one H5EntranceDataOkEvent. The second test checks that a reply whose data
 * holds no config_map reports failure to the scene listener.
 */
package com.draletro.beauty.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.webjs.WebJsManager;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.SettingStore;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lm.camerabase.app.AppContextHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class SceneGlobalConfigTest {

    @Before
    public void setUp() {
        // Each test needs AppEnvironment bound to the Robolectric application, since every setting
        // read below comes from it.
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theServerSwitchesAreStoredAndTheWebEntrancesUpdated() throws Exception {
        final List<String> events = new ArrayList<>();
        // Records the id of every event posted under this name, so the last assertion can show it
        // fired exactly once.
        EventBus.getInstance().addListener("H5EntranceDataOkEvent", new EventListener() {
            @Override
            public boolean onEvent(Event event) {
                events.add(event.getId());
                return false;
            }
        });
        SceneGlobalConfig config = new SceneGlobalConfig();
        // Both flags are OR-ed into mType so that one reply exercises the appcfg and the
        // config_switch handling together.
        config.mType = SceneGlobalConfig.FLAG_APP_CONFIG | SceneGlobalConfig.FLAG_CONFIG_SWITCH;

        config.onSceneSuccess(null, new JSONObject("{\"ret\":0,\"data\":{\"config_map\":{"
                + "\"appcfg\":{\"cd\":{\"feedback_url\":\"https://fb.app.example\",\"share_url\":\"https://s.app.example\","
                + "\"disable_delete_makeup\":true,\"disable_nv21_opt\":true,"
                + "\"h5_jump_list_android\":[{\"url\":\"https://h5.app.example/j\"}]}},"
                + "\"config_switch\":{\"cd\":{\"whatsapp\":1}}}}}"));

        SettingStore sys = AppEnvironment.getInstance().getSystemSettings();
        assertEquals("https://fb.app.example", AppEnvironment.getInstance().getServerSettings().getString(21011, ""));
        assertEquals("https://s.app.example", AppEnvironment.getInstance().getServerSettings().getString(10014, ""));
        // The JSON true of disable_delete_makeup and the number 1 of whatsapp both end up stored
        // as the int 1.
        assertEquals(1, sys.getInt("sys.disable.delete.makeup", 0));
        assertEquals(1, sys.getInt("sys.show_whatsapp_fast_share_config", 0));
        // disable_nv21_opt set to true shows up here as nv21OptEnabled being false.
        assertFalse(AppContextHolder.getInstance().nv21OptEnabled);
        assertTrue(WebJsManager.getInstance().hasEntrance());
        assertEquals("[H5EntranceDataOkEvent]", events.toString());
    }

    @Test
    public void aReplyWithoutConfigMapTellsTheListenerItFailed() throws Exception {
        final List<Boolean> results = new ArrayList<>();
        SceneGlobalConfig config = new SceneGlobalConfig();
        config.mType = SceneGlobalConfig.FLAG_APP_CONFIG;
        config.setSceneListener((success, data) -> results.add(success));

        config.onSceneSuccess(null, new JSONObject("{\"ret\":0,\"data\":{}}"));

        // Together these require at least one callback and that none of them reported success.
        assertFalse(results.isEmpty());
        assertFalse(results.contains(true));
    }
}
