/*
 * Reads one sticker by id from the stickers table into a Sticker, and stores a batch of stickers
 * in one transaction. A stored row with the same id is replaced, and if any row fails, the whole
 * batch is dropped and false is returned.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.model.Sticker;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;

/**
 * The emoji library's stickers kept on the device (table stickers of the app database), by id.
 */
public class StickerStorage {

    private static final String TAG = "StickerStorage";
    static final String TABLE = AppDatabase.STICKERS_TABLE;

    private final AppDatabase database;

    public StickerStorage(AppDatabase database) {
        this.database = database;
    }

    /**
     * Null when no sticker has this id.
     */
    public Sticker getSticker(int id) {
        // The getInt/getString indexes below depend on this column order: id, name, big_image,
        // small_image.
        Cursor cursor = database.getReadableDatabase().query(TABLE, new String[]{"id", "name", "big_image", "small_image"},
                "id=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Sticker sticker = new Sticker();
            sticker.setId(cursor.getInt(0));
            sticker.setName(cursor.getString(1));
            sticker.setBigImage(cursor.getString(2));
            sticker.setSmallImage(cursor.getString(3));
            return sticker;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the stickers, replacing stored ones with the same id, all or none; false when the
     * write failed.
     */
    public boolean insertStickers(List<Sticker> stickers) {
        SQLiteDatabase db = database.getWritableDatabase();
        // The transaction lets the early return below undo every row already written in this
        // batch.
        db.beginTransaction();
        try {
            for (Sticker sticker : stickers) {
                ContentValues values = new ContentValues();
                values.put("id", sticker.getId());
                values.put("name", sticker.getName());
                values.put("big_image", sticker.getBigImage());
                values.put("small_image", sticker.getSmallImage());
                // CONFLICT_REPLACE deletes an existing row with the same id before inserting, so a
                // repeated id overwrites rather than fails; -1 means the insert itself failed.
                if (db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    Logger.e(TAG, "insert sticker %d failed", sticker.getId());
                    // Returning before setTransactionSuccessful makes endTransaction in finally
                    // roll back. For example, if the third of five stickers fails, the first two
                    // are undone as well.
                    return false;
                }
            }
            // An empty list reaches this point straight away, commits nothing and returns true.
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }
}
