package com.lemon.faceu.common.env;

import com.lemon.faceu.common.core.AppEnvironment;

/**
 * Switches of the running environment that change how screens are laid out.
 */
public class EnvConfig {

    /**
     * System setting: 1 lays the main screen out full screen on every device, not just on short
     * screens.
     */
    static final String KEY_FORCE_FULL_SCREEN = "sys.force_full_screen";

    public static boolean isFullScreenForced() {
        return AppEnvironment.getInstance().getSystemSettings().getInt(KEY_FORCE_FULL_SCREEN, 0) == 1;
    }
}
