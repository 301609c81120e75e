package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Background-music songs downloaded to the device (database audio.db, table audios), by id:
 * name, category name, server path, local file and state.
 */
public class AudioStorage extends SQLiteOpenHelper {

    static final String DB_NAME = "audio.db";
    static final int DB_VERSION = 1;
    static final String TABLE = "audios";
    static final String CREATE_TABLE = "CREATE TABLE if not exists audios (id integer PRIMARY KEY,"
            + "name text,type_name text,url_path text,local_path text,state integer)";

    public AudioStorage(Context context) {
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
     * Null when no song with this id is stored.
     */
    public AudioItem queryAudio(int id) {
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"id", "name", "type_name", "url_path", "local_path", "state"},
                "id=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AudioItem item = new AudioItem();
            item.setId(cursor.getInt(0));
            item.setName(cursor.getString(1));
            item.setTypeName(cursor.getString(2));
            item.setFileName(cursor.getString(3));
            item.setLocalPath(cursor.getString(4));
            item.setState(cursor.getInt(5));
            return item;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the song, replacing a stored one with the same id.
     */
    public void saveAudio(AudioItem item) {
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateAudio(AudioItem item) {
        getWritableDatabase().update(TABLE, toValues(item), "id=?", new String[]{String.valueOf(item.getId())});
    }

    private static ContentValues toValues(AudioItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("name", item.getName());
        values.put("type_name", item.getTypeName());
        values.put("url_path", item.getUrlPath());
        values.put("local_path", item.getLocalPath());
        values.put("state", item.getState());
        return values;
    }
}
