package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect packages kept on the device, one table of the effect database db_res
 * (EffectDatabaseHelper): effects for the packages unpacked to AppConstants.EFFECT_DIR,
 * inter_effects for those in INTER_EFFECT_DIR. Filters, beauty and makeup items, styles and
 * stickers are all effects and live in the same table, by id. Listeners of EVENT_UPDATE hear of
 * every change written here.
 */
public class EffectStorage {

    private static final String TAG = "EffectStorage";

    /**
     * The kind of change listeners register for: an effect's row was written.
     */
    public static final int EVENT_UPDATE = 2;

    /**
     * Change flag: the download status or the unpacked folder of the effect changed.
     */
    public static final long FLAG_STATUS = 0x10L;

    static final String[] COLUMNS = {"id", "type", "version", "zippath", "downloaded", "unzippath", "cn_name"};

    private final EffectDatabaseHelper helper;
    private final String table;
    private final EffectEventBus eventBus = new EffectEventBus();

    public EffectStorage(EffectDatabaseHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    /**
     * Null when no effect has this id.
     */
    public EffectData queryById(int id) {
        Cursor cursor = query(id);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return read(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Every stored effect, in id order.
     */
    public List<EffectData> getAllEffects() {
        List<EffectData> effects = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(table, COLUMNS, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                effects.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return effects;
    }

    /**
     * The effect as the panels and the engine use it; null when no effect has this id.
     */
    public EffectItem getEffectItem(long id) {
        Cursor cursor = query(id);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            EffectItem item = new EffectItem();
            item.setEffectId(cursor.getInt(0));
            item.setType(cursor.getInt(1));
            item.setVersion(cursor.getInt(2));
            item.setZipName(cursor.getString(3));
            item.setStatus(cursor.getInt(4));
            item.setFilePath(cursor.getString(5));
            item.name = cursor.getString(6);
            return item;
        } finally {
            cursor.close();
        }
    }

    /**
     * The type of the effect with this id, or defaultType when it is not stored.
     */
    public int getEffectType(long id, int defaultType) {
        Cursor cursor = query(id);
        try {
            return cursor.moveToFirst() ? cursor.getInt(1) : defaultType;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the effect, adding it when its id is new.
     */
    public void update(EffectData data) {
        ContentValues values = new ContentValues();
        values.put("type", data.getType());
        values.put("version", data.getVersion());
        values.put("zippath", data.getZipUrl());
        values.put("downloaded", data.getDownloadStatus());
        values.put("unzippath", data.getUnzipPath());
        write(data.getId(), data.getType(), values);
    }

    /**
     * Stores the effect's status and unpacked folder, adding it when its id is new.
     */
    public void update(EffectItem item) {
        ContentValues values = new ContentValues();
        values.put("type", item.getType());
        values.put("version", item.getVersion());
        values.put("downloaded", item.getStatus());
        values.put("unzippath", item.getFilePath());
        write(item.getEffectId(), item.getType(), values);
    }

    /**
     * Sets the download status of the stored effects with these ids, all in one transaction.
     */
    public void updateDownloadStatus(List<Integer> ids, int status) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("downloaded", status);
        db.beginTransaction();
        try {
            for (Integer id : ids) {
                db.update(table, values, "id=?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        for (Integer id : ids) {
            eventBus.post(EVENT_UPDATE, getEffectType(id, -1), id, FLAG_STATUS);
        }
    }

    public void addListener(int kind, EffectEventBus.EffectChangeListener listener) {
        eventBus.addListener(kind, listener);
    }

    public void removeListener(int kind, EffectEventBus.EffectChangeListener listener) {
        eventBus.removeListener(kind, listener);
    }

    private static EffectData read(Cursor cursor) {
        EffectData data = new EffectData(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
        data.setDownloadStatus(cursor.getInt(4));
        data.setUnzipPath(cursor.getString(5));
        return data;
    }

    private Cursor query(long id) {
        return helper.getReadableDatabase().query(table, COLUMNS, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
    }

    private void write(long id, int type, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = {String.valueOf(id)};
        if (db.update(table, values, "id=?", args) == 0) {
            values.put("id", id);
            if (db.insert(table, null, values) == -1) {
                Logger.e(TAG, "insert effect %d into %s failed", id, table);
                return;
            }
        }
        eventBus.post(EVENT_UPDATE, type, id, FLAG_STATUS);
    }
}
