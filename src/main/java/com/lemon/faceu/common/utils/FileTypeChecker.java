package com.lemon.faceu.common.utils;

import com.lemon.faceu.sdk.utils.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells from a file's first bytes whether the app can open it: a JPEG picture (the picture editor
 * decodes JPEG only) or an MP4 video.
 */
public class FileTypeChecker {

    private static final String TAG = "FileTypeChecker";

    public static final int FORMAT_UNREADABLE = -1;
    public static final int FORMAT_UNSUPPORTED = 0;
    public static final int FORMAT_SUPPORTED = 1;

    /**
     * FORMAT_SUPPORTED for a JPEG or MP4 file, FORMAT_UNSUPPORTED for others,
     * FORMAT_UNREADABLE when the file can't be read.
     */
    public static int checkFormat(String path) {
        byte[] head = new byte[12];
        int read;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            read = in.read(head);
        } catch (IOException e) {
            Logger.w(TAG, "can't read %s: %s", path, e.getMessage());
            return FORMAT_UNREADABLE;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (read < head.length) {
            return FORMAT_UNSUPPORTED;
        }
        int image = ImageFormatUtils.getImageFormat(head);
        if (image == ImageFormatUtils.FORMAT_JPEG) {
            return FORMAT_SUPPORTED;
        }
        boolean mp4 = head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
        return mp4 ? FORMAT_SUPPORTED : FORMAT_UNSUPPORTED;
    }
}
