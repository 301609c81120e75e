package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lemon.faceu.common.model.Sticker;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;

/**
 * The emoji library's stickers kept on the device (database sticker.db, table stickers), by id.
 */
public class StickerStorage extends SQLiteOpenHelper {

    private static final String TAG = "StickerStorage";
    static final String DB_NAME = "sticker.db";
    static final int DB_VERSION = 1;
    static final String TABLE = "stickers";
    static final String CREATE_TABLE = "CREATE TABLE if not exists stickers (id integer PRIMARY KEY,"
            + "name text,big_image text,small_image text)";

    public StickerStorage(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Null when no sticker has this id.
     */
    public Sticker getSticker(int id) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "name", "big_image", "small_image"},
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
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Sticker sticker : stickers) {
                ContentValues values = new ContentValues();
                values.put("id", sticker.getId());
                values.put("name", sticker.getName());
                values.put("big_image", sticker.getBigImage());
                values.put("small_image", sticker.getSmallImage());
                if (db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    Logger.e(TAG, "insert sticker %d failed", sticker.getId());
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }
}
