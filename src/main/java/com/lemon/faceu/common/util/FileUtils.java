package com.lemon.faceu.common.util;

import android.content.Context;

import java.io.File;

/**
 * File helpers: deleting a file, and the folder kept for one account's data.
 */
public class FileUtils {

    static final String USER_DIR = "user";

    private FileUtils() {
    }

    /**
     * Deletes the file at path; false when there was none or it could not be deleted.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * The folder for the account's own files under the app's files folder, created if missing.
     */
    public static String getUserDir(Context context, String uid) {
        File dir = new File(new File(context.getFilesDir(), USER_DIR), uid == null ? "" : uid);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
