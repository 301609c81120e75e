package com.lemon.faceu.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own records database: requests kept for resending (scenes), the account's contacts,
 * the login records of accounts used on this device, picture messages, stories and the files
 * waiting to be removed, the downloaded background music and the emoji library's stickers. Every statement that carries values takes
 * them as parameters.
 */
public class AppDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "faceu.db";
    static final int DATABASE_VERSION = 1;

    public static final String SCENES_TABLE = "scenes";
    public static final String CONTACTS_TABLE = "contacts";
    public static final String LOGIN_RECORDS_TABLE = "login_records";
    public static final String IMAGE_MESSAGES_TABLE = "image_messages";
    public static final String STORIES_TABLE = "stories";
    public static final String PENDING_REMOVE_TABLE = "pending_remove_files";
    public static final String AUDIOS_TABLE = "audios";
    public static final String STICKERS_TABLE = "stickers";

    static final String CREATE_SCENES_TABLE = "CREATE TABLE if not exists scenes (id integer PRIMARY KEY AUTOINCREMENT,type integer,data blob,status integer,retry_count integer)";
    static final String CREATE_CONTACTS_TABLE = "CREATE TABLE if not exists contacts (uid text PRIMARY KEY,nickname text,faceid text,mark text,level integer,send_score integer,rev_score integer,figure text,sex integer,friend_state integer,chat_version integer)";
    static final String CREATE_LOGIN_RECORDS_TABLE = "CREATE TABLE if not exists login_records (uid text PRIMARY KEY,account text,nickname text,sex integer)";
    static final String CREATE_IMAGE_MESSAGES_TABLE = "CREATE TABLE if not exists image_messages (local_id integer PRIMARY KEY AUTOINCREMENT,talker_id text,file_path text)";
    static final String CREATE_STORIES_TABLE = "CREATE TABLE if not exists stories (id integer PRIMARY KEY AUTOINCREMENT,uid text,file_path text,create_time integer)";
    static final String CREATE_AUDIOS_TABLE = "CREATE TABLE if not exists audios (id integer PRIMARY KEY,name text,type_name text,url_path text,local_path text,state integer)";
    static final String CREATE_STICKERS_TABLE = "CREATE TABLE if not exists stickers (id integer PRIMARY KEY,name text,big_image text,small_image text)";
    static final String CREATE_PENDING_REMOVE_TABLE = "CREATE TABLE if not exists pending_remove_files (id integer PRIMARY KEY AUTOINCREMENT,file_path text,extra_file_path text)";

    public AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SCENES_TABLE);
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_LOGIN_RECORDS_TABLE);
        db.execSQL(CREATE_IMAGE_MESSAGES_TABLE);
        db.execSQL(CREATE_STORIES_TABLE);
        db.execSQL(CREATE_PENDING_REMOVE_TABLE);
        db.execSQL(CREATE_AUDIOS_TABLE);
        db.execSQL(CREATE_STICKERS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
