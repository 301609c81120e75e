package com.lemon.faceu.common.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The per-user config file of earlier versions (one SharedPreferences file per uid), kept only so
 * its values can be moved into the account's settings store.
 */
public class UserDataStore {
    static final String FILE_PREFIX = "user_config_";

    final SharedPreferences prefs;

    public UserDataStore(Context context, String uid) {
        this.prefs = context.getSharedPreferences(FILE_PREFIX + uid, Context.MODE_PRIVATE);
    }
}
