/*
 * Creates and upgrades the SQLite database for posture content. The database has two tables:
 * posture_type holds categories keyed by type_id, and posture_info holds resources keyed by
 * resource_id, with URLs, local paths, a download status and a version. SQLiteOpenHelper calls
 * onCreate when the database file does not exist yet, and calls onUpgrade when the stored version
 * is below DB_VERSION. The column-name constants have package visibility so that other code in the
 * package can build queries with the same names.
 */
package com.draletro.beauty.posture.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 拍同款数据库创建与更新的管理类
 */
public class PostureDbHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "posture_db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion.
     */
    private static final int DB_VERSION = 2;

    static final String TABLE_POSTURE_TYPE = "posture_type";
    static final String COLUMN_TYPE_ID = "type_id";
    static final String COLUMN_DISPLAY_NAME = "display_name";
    static final String COLUMN_REMARK_NAME = "remark_name";
    static final String COLUMN_TYPE_INDEX = "type_index";
    /**
     * Stored as text; its format is whatever the writing code puts there.
     */
    static final String COLUMN_TYPE_POSTURE_LIST = "type_posture_list";

    private static final String CREATE_TABLE_POSTURE_TYPE = "CREATE TABLE if not exists " + TABLE_POSTURE_TYPE
            + " (" + COLUMN_TYPE_ID + " integer PRIMARY KEY,"
            + COLUMN_TYPE_INDEX + " integer,"
            + COLUMN_DISPLAY_NAME + " text, "
            + COLUMN_TYPE_POSTURE_LIST + " text, "
            + COLUMN_REMARK_NAME + " text)";

    static final String TABLE_POSTURE_INFO = "posture_info";
    static final String COLUMN_RESOURCE_ID = "resource_id";
    static final String COLUMN_POSTURE_NAME = "posture_name";
    static final String COLUMN_ICON_URL = "icon_url";
    static final String COLUMN_ICON_SELECTED_URL = "icon_selected_url";
    static final String COLUMN_ZIP_URL = "zip_url";
    static final String COLUMN_VERSION = "version";
    static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    static final String COLUMN_THUMB_PATH = "thumb_path";
    static final String COLUMN_ALIGN_LEFT = "align_left";

    /**
     * Three separate path columns, each stored as text.
     */
    static final String COLUMN_POSTURE_PATH_34 = "posture_pathwith34";
    static final String COLUMN_POSTURE_PATH_916 = "posture_pathwith916";
    static final String COLUMN_POSTURE_PATH_11 = "posture_pathwith11";

    private static final String CREATE_TABLE_POSTURE_INFO = "CREATE TABLE if not exists " + TABLE_POSTURE_INFO
            + " (" + COLUMN_RESOURCE_ID + " integer PRIMARY KEY, "
            + COLUMN_POSTURE_NAME + " text,"
            + COLUMN_ICON_URL + " text,"
            + COLUMN_ICON_SELECTED_URL + " text,"
            + COLUMN_ZIP_URL + " text,"
            + COLUMN_THUMB_PATH + " text,"
            + COLUMN_POSTURE_PATH_34 + " text,"
            + COLUMN_POSTURE_PATH_916 + " text,"
            + COLUMN_POSTURE_PATH_11 + " text,"
            + COLUMN_DOWNLOAD_STATUS + " integer,"
            + COLUMN_VERSION + " integer,"
            + COLUMN_ALIGN_LEFT + " integer)";

    public PostureDbHelper(Context context) {
        // A null factory makes SQLite use its default cursors.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_POSTURE_TYPE);
        db.execSQL(CREATE_TABLE_POSTURE_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            //清空内容分类结构数据
            String sqlDeletePostureType = "DELETE FROM " + TABLE_POSTURE_TYPE;
            db.execSQL(sqlDeletePostureType);
            //清空资源信息数据
            String sqlDeletePostureInfo = "DELETE FROM " + TABLE_POSTURE_INFO;
            db.execSQL(sqlDeletePostureInfo);
            //创建新表
            db.execSQL(CREATE_TABLE_POSTURE_TYPE);
            db.execSQL(CREATE_TABLE_POSTURE_INFO);
        }
    }
}
