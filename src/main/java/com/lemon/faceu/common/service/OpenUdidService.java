/*
 * Bound service whose binder answers every transaction, whatever its code, by echoing back the
 * first int of the request and then writing the "openudid" string stored in private preferences.
 */
package com.lemon.faceu.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUdidService extends Service {
    @Override
    public IBinder onBind(final Intent intent) {
        return new Binder() {
            @Override
            public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) {
                final SharedPreferences preferences = getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
                // The caller must read the int before the string; the string is null when nothing
                // is stored.
                reply.writeInt(data.readInt());
                reply.writeString(preferences.getString("openudid", null));
                // Reports every transaction code as handled.
                return true;
            }
        };
    }
}
