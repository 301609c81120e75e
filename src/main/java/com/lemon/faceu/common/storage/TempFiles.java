package com.lemon.faceu.common.storage;

import com.lemon.faceu.common.config.AppConstants;

import java.io.File;

/**
 * Names temporary files in the app's tmp folder: one file per name and extension, replaced on
 * each use.
 */
public class TempFiles {

    public static String getTempPath(String name, String extension) {
        File dir = new File(AppConstants.BEAUTY_TMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name + "." + extension).getAbsolutePath();
    }
}
