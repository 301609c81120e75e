package com.lemon.faceu.common.user;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads every value of an earlier version's user config file, each as its string form.
 */
public class UserDataReader {
    private final UserDataStore store;

    public UserDataReader(UserDataStore store) {
        this.store = store;
    }

    /**
     * Empty when the file holds nothing.
     */
    public Map<String, String> readAll() {
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : store.prefs.getAll().entrySet()) {
            if (entry.getValue() != null) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return values;
    }
}
