/*
 * Checks UserDataTransfer.transfer after seeding an account name and a per-user preferences file
 * that holds key "20080". The transfer is expected only to set the is_user_config_transfered flag,
 * without copying the seeded value into the environment's user config.
 */
package com.lemon.faceu.ktmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class UserDataTransferTest {

    @Test
    public void aBuildBelowTheTransferVersionOnlyMarksTheTransferDone() {
        Context context = RuntimeEnvironment.getApplication();
        AppEnvironment env = AppEnvironment.getInstance();
        env.init(context);
        env.getPreferences().setString("account", "lin");
        // commit writes synchronously, so the seeded value is stored before transfer runs.
        context.getSharedPreferences("user_config_u1", Context.MODE_PRIVATE).edit().putString("20080", "gold").commit();

        UserDataTransfer.INSTANCE.transfer();

        assertTrue(env.getPreferences().getBoolean("is_user_config_transfered", false));
        // Reading key 20080 still returns the fallback, so the seeded value was not carried over.
        assertEquals("default", env.getUserConfig().getString(20080, "default"));
    }
}
