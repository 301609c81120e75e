package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Background-music songs downloaded to the device (table audios of the app database), by id:
 * name, category name, server path, local file and state.
 */
public class AudioStorage {

    static final String TABLE = AppDatabase.AUDIOS_TABLE;

    private final AppDatabase database;

    public AudioStorage(AppDatabase database) {
        this.database = database;
    }

    /**
     * Null when no song with this id is stored.
     */
    public AudioItem queryAudio(int id) {
        List<AudioItem> items = query("id=?", new String[]{String.valueOf(id)});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Every stored song, in the order they were stored.
     */
    public List<AudioItem> queryAudios() {
        return query(null, null);
    }

    private List<AudioItem> query(String selection, String[] args) {
        Cursor cursor = database.getReadableDatabase().query(TABLE,
                new String[]{"id", "name", "type_name", "url_path", "local_path", "state"},
                selection, args, null, null, null);
        List<AudioItem> items = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                AudioItem item = new AudioItem();
                item.setId(cursor.getInt(0));
                item.setName(cursor.getString(1));
                item.setTypeName(cursor.getString(2));
                item.setFileName(cursor.getString(3));
                item.setLocalPath(cursor.getString(4));
                item.setState(cursor.getInt(5));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Stores the song, replacing a stored one with the same id.
     */
    public void saveAudio(AudioItem item) {
        database.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateAudio(AudioItem item) {
        database.getWritableDatabase().update(TABLE, toValues(item), "id=?", new String[]{String.valueOf(item.getId())});
    }

    public void deleteAudio(int id) {
        database.getWritableDatabase().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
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
