package com.draletro.beauty.effect3;

import static org.junit.Assert.assertEquals;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.SettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EffectSubCoreTest {

    @Test
    public void beautySettingsAreResetOnlyOnTheFirstStartOfAVersion() throws Exception {
        // the app's own start runs the same init on its thread: let it finish first
        AppTestRunner.awaitStart(10000);
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        SettingStore account = AppEnvironment.getInstance().getAccount().getStorage();
        account.setInt(20213, 5);
        account.setInt(1011, 0);
        account.setLong(20205, 99L);
        // the app's own start has run for this version already: as after an update, it is unseen
        AppEnvironment.getInstance().getSystemSettings().setInt("effect_cache_version", 0);

        EffectSubCore.Companion.getCore().init();

        assertEquals(0, account.getInt(20213, -1));
        assertEquals(1, account.getInt(1011, -1));
        assertEquals(0L, account.getLong(20205, -1L));

        account.setInt(20213, 5);
        EffectSubCore.Companion.getCore().init();
        assertEquals(5, account.getInt(20213, -1));
    }
}
