package com.lemon.faceu.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own records database: requests kept for resending (scenes), the account's contacts and
 * the login records of accounts used on this device. Every statement that carries values takes
 * them as parameters.
 */
public class AppDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "faceu.db";
    static final int DATABASE_VERSION = 1;

    public static final String SCENES_TABLE = "scenes";
    public static final String CONTACTS_TABLE = "contacts";
    public static final String LOGIN_RECORDS_TABLE = "login_records";

    static final String CREATE_SCENES_TABLE = "CREATE TABLE if not exists scenes (id integer PRIMARY KEY AUTOINCREMENT,type integer,data blob,status integer,retry_count integer)";
    static final String CREATE_CONTACTS_TABLE = "CREATE TABLE if not exists contacts (uid text PRIMARY KEY,nickname text,faceid text,mark text,level integer,send_score integer,rev_score integer,figure text,sex integer,friend_state integer,chat_version integer)";
    static final String CREATE_LOGIN_RECORDS_TABLE = "CREATE TABLE if not exists login_records (uid text PRIMARY KEY,account text,nickname text,sex integer)";

    public AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SCENES_TABLE);
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_LOGIN_RECORDS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
