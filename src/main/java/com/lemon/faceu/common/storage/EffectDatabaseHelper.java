/*
 * Creates and migrates the SQLite database that holds effect records, interaction effect records
 * and face model levels. A fresh install runs onCreate with the full current schemas. An older
 * database runs onUpgrade, where each block applies the changes for one range of old versions; the
 * blocks fall through, so every step newer than the stored version runs in order.
 */
package com.lemon.faceu.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EffectDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "db_res";
    /**
     * Used only by the two-argument constructor. The other constructors take the version from the
     * caller, and that version decides whether onCreate or onUpgrade runs.
     */
    static final int DATABASE_VERSION = 7;
    public static final String EFFECTS_TABLE = "effects";
    public static final String INTER_EFFECTS_TABLE = "inter_effects";
    public static final String FACE_MODEL_LEVEL_TABLE = "face_model_level_v2";
    static final String CREATE_EFFECTS_TABLE = "CREATE TABLE if not exists effects (id integer PRIMARY KEY,type integer,version integer,zippath text,downloaded integer,unzippath text,use_time integer,mutual integer,display_length integer,has_text integer,cn_name text)";
    static final String CREATE_INTER_EFFECTS_TABLE = "CREATE TABLE if not exists inter_effects (id integer PRIMARY KEY,type integer,version integer,zippath text,downloaded integer,unzippath text,use_time integer,mutual integer,display_length integer,has_text integer,cn_name text)";
    static final String CREATE_FACE_MODEL_LEVEL_TABLE = "CREATE TABLE if not exists face_model_level_v2(face_model_name text PRIMARY KEY,face_model_level integer)";
    /**
     * The interaction table as first created, without has_text. The version 6 step adds that
     * column afterwards, so the table ends with the same columns as CREATE_INTER_EFFECTS_TABLE.
     */
    static final String CREATE_INTER_EFFECTS_TABLE_LEGACY = "CREATE TABLE if not exists inter_effects (id integer PRIMARY KEY,type integer,version integer,zippath text,downloaded integer,unzippath text,use_time integer,mutual integer,display_length integer,cn_name text)";
    static final String ADD_USE_TIME_COLUMN_SQL = "alter table effects add use_time integer";
    static final String ADD_CN_NAME_COLUMN_SQL = "alter table effects add cn_name text";

    public EffectDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public EffectDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public EffectDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_EFFECTS_TABLE);
        sqLiteDatabase.execSQL(CREATE_INTER_EFFECTS_TABLE);
        sqLiteDatabase.execSQL(CREATE_FACE_MODEL_LEVEL_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL(ADD_USE_TIME_COLUMN_SQL);
        }

        if (oldVersion < 3) {
            sqLiteDatabase.execSQL(ADD_CN_NAME_COLUMN_SQL);
        }

        // Example: a version 3 database runs this block, then the has_text step, then the face
        // model step, ending with the current layout. A version 5 database skips this block and
        // starts at the has_text step.
        if (oldVersion < 4) {
            sqLiteDatabase.execSQL(CREATE_INTER_EFFECTS_TABLE_LEGACY);
            sqLiteDatabase.execSQL("alter table effects add mutual integer");
            sqLiteDatabase.execSQL("alter table effects add display_length integer");
        }

        if (oldVersion < 6) {
            sqLiteDatabase.execSQL("alter table effects add has_text integer");
            sqLiteDatabase.execSQL("alter table inter_effects add has_text integer");
        }

        if (oldVersion < 7) {
            sqLiteDatabase.execSQL("CREATE TABLE if not exists face_model_level_v2(face_model_name text PRIMARY KEY,face_model_level integer)");
        }

    }
}
