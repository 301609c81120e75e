/*
 * Talks to OpenUdidService's binder the way a remote client would, using transaction code 1 with
 * an int token. The reply must echo the token and then carry the app's open udid. That value is
 * null before DeviceCompat.getOpenUdid has produced one and equals it afterwards.
 */
package com.lemon.faceu.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.compatibility.DeviceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class OpenUdidServiceTest {

    /**
     * Writes the token and rewinds data so the binder reads from the start. It then runs
     * transaction 1 synchronously with flags 0 and rewinds the reply so the caller reads the
     * echoed token first. Only the request parcel is recycled here.
     */
    private static Parcel ask(IBinder binder, int token) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(token);
        data.setDataPosition(0);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        data.recycle();
        return reply;
    }

    @Test
    public void binderEchoesTheTokenAndRepliesWithTheAppsOpenUdid() throws Exception {
        IBinder binder = Robolectric.buildService(OpenUdidService.class).create().get()
                .onBind(new Intent("org.OpenUDID.GETUDID"));

        Parcel before = ask(binder, 7);
        assertEquals(7, before.readInt());
        // Before any udid has been created, the string in the reply is null.
        assertNull(before.readString());

        // Calling getOpenUdid creates the udid. The binder must then return that same value, and a
        // second call must give it unchanged.
        String udid = DeviceCompat.getOpenUdid(RuntimeEnvironment.getApplication());
        Parcel after = ask(binder, 8);
        assertEquals(8, after.readInt());
        assertEquals(udid, after.readString());
        assertEquals(udid, DeviceCompat.getOpenUdid(RuntimeEnvironment.getApplication()));
    }
}
