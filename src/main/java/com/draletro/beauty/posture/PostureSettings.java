package com.draletro.beauty.posture;

import com.lemon.faceu.common.core.AppEnvironment;

/**
 * Version of the pose library held locally; sent with the library request so the server can
 * answer with what changed. 0 asks for the whole library. Kept in the app-wide settings.
 */
public class PostureSettings {

    static final String KEY_CONFIG_VERSION = "posture_config_version";

    PostureSettings() {
    }

    public int getConfigVersion() {
        return AppEnvironment.getInstance().getSysSettings().getInt(KEY_CONFIG_VERSION, 0);
    }

    public void setConfigVersion(int version) {
        AppEnvironment.getInstance().getSysSettings().setInt(KEY_CONFIG_VERSION, version);
    }
}
