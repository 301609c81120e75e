package com.lemon.faceu.common.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.AppDatabase;

/**
 * The login records of the accounts used on this device, by uid and by account name, kept
 * app-wide (not per account).
 */
public class ContactManager {

    /**
     * True once the app environment, and with it the store of login records, is set up.
     */
    public static boolean isAvailable() {
        return AppEnvironment.getInstance().isReady();
    }

    /**
     * Null when the uid has never logged in here.
     */
    public static ContactRecord getRecord(String uid) {
        return find("uid = ?", uid);
    }

    /**
     * Null when the account name has never logged in here.
     */
    public static ContactRecord getLoginInfo(String account) {
        return find("account = ?", account);
    }

    public static void update(ContactRecord record) {
        ContentValues values = new ContentValues();
        values.put("nickname", record.nickname);
        values.put("sex", record.sex);
        AppEnvironment.getInstance().getDatabase().getWritableDatabase().update(
                AppDatabase.LOGIN_RECORDS_TABLE, values, "uid = ?", new String[]{record.uid});
    }

    private static ContactRecord find(String selection, String arg) {
        Cursor cursor = AppEnvironment.getInstance().getDatabase().getReadableDatabase().query(
                AppDatabase.LOGIN_RECORDS_TABLE, new String[]{"uid", "nickname", "sex"},
                selection, new String[]{arg}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContactRecord record = new ContactRecord();
            record.uid = cursor.getString(0);
            record.nickname = cursor.getString(1);
            record.sex = cursor.getInt(2);
            return record;
        } finally {
            cursor.close();
        }
    }
}
