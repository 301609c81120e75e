/*
 * Stores scenes as rows of type, data blob, status and retry count, and rebuilds them as
 * SceneRecord by setting its package-private fields directly. insertScene returns the row id.
 * getScene, deleteScene and updateStatus all take that id, and getSceneIdsByType lists the ids of
 * one type in ascending order. updateScene writes only the columns whose FIELD_ bits are set in
 * its mask, so a caller can save a changed status or retry count without rewriting the data blob.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests (scenes) kept in the database until they have been sent, so failed ones can be sent
 * again. updateScene writes only the fields its mask names.
 */
public class SceneStorage {
    static final String TAG = "SceneStorage";

    /**
     * Each constant is a separate bit, so they combine with |. For example, FIELD_STATUS |
     * FIELD_RETRY_COUNT = 8 + 16 = 24 selects the status and retry_count columns.
     */
    public static final int FIELD_TYPE = 2;
    public static final int FIELD_DATA = 4;
    public static final int FIELD_STATUS = 8;
    public static final int FIELD_RETRY_COUNT = 16;

    private final AppDatabase database;

    public SceneStorage(AppDatabase database) {
        this.database = database;
    }

    /**
     * Returns the new scene's id, or -1 when it could not be stored.
     */
    public long insertScene(int type, byte[] data, int status) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", data);
        values.put("status", status);
        // Every new scene starts with zero retries, whatever the caller passes.
        values.put("retry_count", 0);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, which is
        // where the -1 promised above comes from.
        return database.getWritableDatabase().insert(AppDatabase.SCENES_TABLE, null, values);
    }

    /**
     * Null when no scene has this id.
     */
    public SceneRecord getScene(long id) {
        Cursor cursor = database.getReadableDatabase().query(AppDatabase.SCENES_TABLE,
                new String[]{"id", "type", "data", "status", "retry_count"},
                "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SceneRecord record = new SceneRecord();
            // Indexes 0 to 4 follow the projection order above; reordering either one breaks the
            // other.
            record.id = cursor.getLong(0);
            record.type = cursor.getInt(1);
            record.data = cursor.getBlob(2);
            record.status = cursor.getInt(3);
            record.retryCount = cursor.getInt(4);
            return record;
        } finally {
            cursor.close();
        }
    }

    /**
     * The ids of all scenes of a kind, oldest first.
     */
    public List<Long> getSceneIdsByType(int type) {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = database.getReadableDatabase().query(AppDatabase.SCENES_TABLE,
                new String[]{"id"}, "type = ?", new String[]{String.valueOf(type)},
                null, null, "id");
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public void deleteScene(long id) {
        database.getWritableDatabase().delete(AppDatabase.SCENES_TABLE, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void updateScene(SceneRecord record, int fields) {
        ContentValues values = new ContentValues();
        // With mask 24, this test and the data test fail, and only status and retry_count go into
        // values.
        if ((fields & FIELD_TYPE) != 0) {
            values.put("type", record.type);
        }
        if ((fields & FIELD_DATA) != 0) {
            values.put("data", record.data);
        }
        if ((fields & FIELD_STATUS) != 0) {
            values.put("status", record.status);
        }
        if ((fields & FIELD_RETRY_COUNT) != 0) {
            values.put("retry_count", record.retryCount);
        }
        // A mask with none of the four bits set, such as 0, leaves values empty. Returning here
        // avoids calling update with no columns, which SQLiteDatabase.update rejects.
        if (values.size() == 0) {
            return;
        }
        // The row is chosen by record.id. If no row has that id, nothing changes.
        database.getWritableDatabase().update(AppDatabase.SCENES_TABLE, values, "id = ?",
                new String[]{String.valueOf(record.id)});
    }

    /**
     * Sets a single column straight from an id, without first loading a SceneRecord.
     */
    public void updateStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        database.getWritableDatabase().update(AppDatabase.SCENES_TABLE, values, "id = ?",
                new String[]{String.valueOf(id)});
    }
}
