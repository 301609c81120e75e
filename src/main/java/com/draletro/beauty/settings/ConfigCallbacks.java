package com.draletro.beauty.settings;

import org.json.JSONObject;

/**
 * Callbacks of the server config requests.
 */
public interface ConfigCallbacks {

    /** Told whether a config request succeeded, with the config it brought (null on failure). */
    interface ResultListener {
        void onResult(boolean success, JSONObject config);
    }
}
