package com.lemon.faceu.common.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.storage.AppDatabase;

/**
 * The account's contacts, one row per uid, with their friendship state and the chat protocol
 * version each contact's client last reported.
 */
public class ContactStorage {
    static final String TAG = "ContactStorage";

    private final AppDatabase database;

    public ContactStorage(AppDatabase database) {
        this.database = database;
    }

    /**
     * Null when the uid is not a stored contact.
     */
    public ContactInfo getContact(String uid) {
        Cursor cursor = database.getReadableDatabase().query(AppDatabase.CONTACTS_TABLE,
                new String[]{"uid", "nickname", "faceid", "mark", "level", "send_score", "rev_score", "figure", "sex", "friend_state"},
                "uid = ?", new String[]{uid}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContactInfo contact = new ContactInfo();
            contact.uid = cursor.getString(0);
            contact.nickname = cursor.getString(1);
            contact.faceId = cursor.getString(2);
            contact.mark = cursor.getString(3);
            contact.level = cursor.getInt(4);
            contact.sendScore = cursor.getInt(5);
            contact.revScore = cursor.getInt(6);
            contact.figure = cursor.getString(7);
            contact.sex = cursor.getInt(8);
            contact.friendState = cursor.getInt(9);
            return contact;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the contact, replacing the stored fields of the same uid; its chat version is kept.
     */
    public void update(ContactInfo contact) {
        ContentValues values = new ContentValues();
        values.put("uid", contact.uid);
        values.put("nickname", contact.nickname);
        values.put("faceid", contact.faceId);
        values.put("mark", contact.mark);
        values.put("level", contact.level);
        values.put("send_score", contact.sendScore);
        values.put("rev_score", contact.revScore);
        values.put("figure", contact.figure);
        values.put("sex", contact.sex);
        values.put("friend_state", contact.friendState);
        SQLiteDatabase db = database.getWritableDatabase();
        if (db.update(AppDatabase.CONTACTS_TABLE, values, "uid = ?", new String[]{contact.uid}) == 0) {
            db.insert(AppDatabase.CONTACTS_TABLE, null, values);
        }
    }

    /**
     * Changes a stored contact's chat version; an unknown uid is left alone.
     */
    public void updateChatVersion(String uid, int chatVersion) {
        ContentValues values = new ContentValues();
        values.put("chat_version", chatVersion);
        database.getWritableDatabase().update(AppDatabase.CONTACTS_TABLE, values, "uid = ?", new String[]{uid});
    }
}
