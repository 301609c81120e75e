/*
 * Keeps the queue of files to delete. getPendingFiles reads every queued entry in ascending id
 * order, and removePendingFiles drops the rows of the entries it is given, matching them by id
 * alone. Both go through the shared AppDatabase.
 */
package com.lemon.faceu.common.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The files waiting to be deleted (table pending_remove_files of the records database); the
 * launch housekeeping deletes them and then drops their rows.
 */
public class PendingRemoveStorage {

    private final AppDatabase database;

    public PendingRemoveStorage(AppDatabase database) {
        this.database = database;
    }

    public List<PendingRemoveFile> getPendingFiles() {
        List<PendingRemoveFile> files = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query(AppDatabase.PENDING_REMOVE_TABLE,
                new String[]{"id", "file_path", "extra_file_path"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                files.add(new PendingRemoveFile(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    public void removePendingFiles(List<PendingRemoveFile> files) {
        SQLiteDatabase db = database.getWritableDatabase();
        // One transaction makes the batch all or none: if any delete throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // deleted.
        db.beginTransaction();
        try {
            for (PendingRemoveFile file : files) {
                // Only the id is used; the file paths are not looked at. An id with no row is
                // passed over quietly, and an empty list commits an empty transaction.
                db.delete(AppDatabase.PENDING_REMOVE_TABLE, "id=?", new String[]{String.valueOf(file.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
