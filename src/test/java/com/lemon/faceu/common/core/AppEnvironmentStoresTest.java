/*
 * Checks how AppEnvironment's many settings getters map onto stores. Every app-wide getter, and
 * PreferenceStore.of(context), reads the same store. Every account getter reads a second store
 * that is kept apart from the first. Values written through these getters survive a flush and a
 * re-init of the environment, and are read back across types. Writes use both string keys and int
 * keys, and the tests read them back through getInt and getString.
 */
package com.lemon.faceu.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.config.SceneCheckConfig;
import com.lemon.faceu.common.events.ConfigCheckedEvent;
import com.lemon.faceu.common.prefs.PreferenceStore;
import com.lemon.faceu.common.storage.SettingStore;
import com.lemon.faceu.common.utils.SharedPrefsHelper;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppEnvironmentStoresTest {

    private Context context;
    private AppEnvironment env;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        env = AppEnvironment.getInstance();
        env.init(context);
    }

    @Test
    public void aValueWrittenThroughOneNameIsReadThroughEveryNameOfTheSameStore() throws Exception {
        // The server's global config turns the delete-makeup switch off through one name; the
        // settings screen, the camera screens and the start-up code read it through the others.
        env.getSystemSettings().setInt("sys.disable.delete.makeup", 1);
        // Int keys and string keys live together in the same store.
        env.getServerSettings().setString(10014, "http://share.example/");
        SettingStore[] appNames = {env.getSystemSettings(), env.getSysStorage(), env.getSysSettings(),
                env.getSysConfig(), env.getSystemConfig(), env.getConfigStorage(), env.getPreferences(),
                env.getEditor(), env.getGlobalStorage(), env.getAppSettings(), env.getAppConfig(),
                env.getCommonConfig(), env.getServerSettings(), env.getTextConfig(), env.getSettings(),
                PreferenceStore.of(context)};
        for (SettingStore store : appNames) {
            assertEquals(1, store.getInt("sys.disable.delete.makeup", 0));
            assertEquals("http://share.example/", store.getString(10014));
        }
        // A value written with setInt reads back through SharedPrefsHelper as the string "1".
        assertEquals("1", SharedPrefsHelper.getString("sys.disable.delete.makeup"));

        // The account config check stores the server's switches in the account's settings and
        // then says so.
        final boolean[] checked = {false};
        EventBus.getInstance().addListener(ConfigCheckedEvent.ID, new EventListener() {
            @Override
            public boolean onEvent(Event event) {
                checked[0] = true;
                return false;
            }
        });
        // The response has ret 0 and two switches. By the asserts that follow, stranger is stored
        // under key 20058 and mengpay under key 20126.
        new SceneCheckConfig().onSceneSuccess(null,
                new JSONObject("{\"ret\":0,\"data\":{\"stranger\":1,\"mengpay\":5}}"));
        assertTrue(checked[0]);
        SettingStore[] accountNames = {env.getAccount().getStorage(), env.getAccount().getUserSettings(),
                env.getAccount().getSettingStore(), env.getAccount().getConfig(), env.getAccount().getUserConfig(),
                env.getUserConfig(), env.getUserStorage().getSettings(), env.getUserStorage().getKvCache(),
                env.getUserData().getSettingStorage(), env.getUserContext().getSettingStorage(),
                env.getAccountStorage().getConfigStorage(), env.getStorageManager().getConfigStorage(),
                env.getStorage().getPreferences(), env.getExperimentConfig().getExperimentValues()};
        for (SettingStore store : accountNames) {
            assertEquals(1, store.getInt(20058, 0));
            // The default 3 differs from the stored 5, so this passing shows the server value was
            // stored rather than the default returned.
            assertEquals(5, store.getInt(20126, 3));
        }
        // The two stores are apart: the account's keys are not in the app-wide store.
        assertEquals(0, env.getSettings().getInt(20058, 0));
    }

    @Test
    public void storedValuesOutliveTheEnvironmentAndReadAcrossTypes() {
        env.getSysStorage().setInt("sys_mcc_info_report", 1);
        env.getGlobalStorage().setString(48, "beauty://main");
        env.getUserConfig().setString(20080, "not a number");
        // Both stores must report a successful flush before re-init, so the reads that follow come
        // from persisted data.
        assertTrue(env.getSysStorage().flush());
        assertTrue(env.getUserConfig().flush());

        // Re-initialising the environment makes these reads go through newly loaded stores.
        env.init(context);
        // The int 1 reads back as the string "1".
        assertEquals("1", env.getSysStorage().getString("sys_mcc_info_report", null));
        assertEquals("beauty://main", env.getSettings().getString(48));
        // A value that is not a number reads as the default; a null write removes the key.
        assertEquals(7, env.getUserConfig().getInt(20080, 7));
        env.getGlobalStorage().setString(48, null);
        assertNull(env.getSettings().getString(48));
    }
}
