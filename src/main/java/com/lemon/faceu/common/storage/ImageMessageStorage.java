/*
 * Lists the picture-message rows in ascending local id order as ImageMessage values, and deletes
 * one row by its local id. Both methods go through the shared AppDatabase; the query takes its
 * readable side and the delete its writable side.
 */
package com.lemon.faceu.common.storage;

import android.database.Cursor;

import com.lemon.faceu.common.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's picture messages (table image_messages of the records database), by local id.
 */
public class ImageMessageStorage {

    private final AppDatabase database;

    public ImageMessageStorage(AppDatabase database) {
        this.database = database;
    }

    public List<ImageMessage> getImageMessages() {
        List<ImageMessage> messages = new ArrayList<>();
        // Columns are read by position, so this projection's order has to match getLong(0),
        // getString(1) and getString(2) below.
        Cursor cursor = database.getReadableDatabase().query(AppDatabase.IMAGE_MESSAGES_TABLE,
                new String[]{"local_id", "talker_id", "file_path"}, null, null, null, null, "local_id");
        try {
            while (cursor.moveToNext()) {
                messages.add(new ImageMessage(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // Closing in finally releases the cursor even when building an ImageMessage throws.
            cursor.close();
        }
        return messages;
    }

    public void deleteMessage(long localId) {
        // An id with no row deletes nothing and raises no error.
        database.getWritableDatabase().delete(AppDatabase.IMAGE_MESSAGES_TABLE, "local_id=?",
                new String[]{String.valueOf(localId)});
    }
}
