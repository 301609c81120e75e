package com.draletro.beauty.albumimport;

import java.io.File;

/**
 * Checks on the picture the album editor saved.
 */
public class GalleryImageUtils {

    private GalleryImageUtils() {
    }

    /**
     * True when the save gave a path and a non-empty file lies there.
     */
    public static boolean checkSaveSucceeded(String savedPath) {
        return savedPath != null && new File(savedPath).length() > 0;
    }
}
