package com.lemon.faceu.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's file helpers: existence, copying, moving and deleting files and folders, the folders
 * pictures are saved to and the names they get, cache keys of downloaded urls, and the folder kept
 * for one account's data.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    static final String USER_DIR = "user";

    /**
     * Setting 20143 of the user storage: the gallery folder the user chose, "" when unset.
     */
    static final int KEY_GALLERY_PATH = 20143;

    private static final int BUFFER_SIZE = 8192;

    private FileUtils() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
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
     * Deletes the file or folder at path with everything in it; true when nothing is left there.
     */
    public static boolean removeDir(String path) {
        return path == null || removeRecursively(new File(path));
    }

    private static boolean removeRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Renames src to dst; false when the rename failed (dst on another file system, or taken).
     */
    public static boolean moveFile(String src, String dst) {
        return new File(src).renameTo(new File(dst));
    }

    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * copyFile that reports failure as false instead of throwing.
     */
    public static boolean copyFileChecked(File src, File dst) {
        try {
            copyFile(src, dst);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copy " + src + " to " + dst + " failed", e);
            return false;
        }
    }

    /**
     * Copies the folder src with everything in it into dst, keeping the layout.
     */
    public static void copyDirectory(String src, String dst) throws IOException {
        copyRecursively(new File(src), new File(dst));
    }

    private static void copyRecursively(File src, File dst) throws IOException {
        if (!src.isDirectory()) {
            copyFile(src, dst);
            return;
        }
        if (!dst.isDirectory() && !dst.mkdirs()) {
            throw new IOException("cannot create " + dst);
        }
        File[] children = src.listFiles();
        if (children == null) {
            throw new IOException("cannot list " + src);
        }
        for (File child : children) {
            copyRecursively(child, new File(dst, child.getName()));
        }
    }

    /**
     * Copies the asset assetPath out of the APK to destPath; false when it could not be copied.
     */
    public static boolean copyAssetFile(Context context, String assetPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copy asset " + assetPath + " failed", e);
            return false;
        } finally {
            StringUtils.closeQuietly(in);
            StringUtils.closeQuietly(out);
        }
    }

    public static byte[] readBytes(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    throw new IOException("unexpected end of " + path);
                }
                offset += read;
            }
            return data;
        } finally {
            in.close();
        }
    }

    /**
     * A new name for a saved picture or video, without suffix: the time it was taken.
     */
    public static String generateFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Creates a new empty file with a fresh name and the given suffix in dir (made if missing).
     */
    public static File createFileWithSuffix(String dir, String suffix) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String base = generateFileName();
        File file = new File(folder, base + suffix);
        try {
            for (int i = 1; !file.createNewFile(); i++) {
                file = new File(folder, base + "_" + i + suffix);
            }
        } catch (IOException e) {
            Logger.e(TAG, "create file in " + dir + " failed", e);
        }
        return file;
    }

    /**
     * Creates a new empty file with a fresh name and no suffix in dir.
     */
    public static File createFileInDir(String dir) {
        return createFileWithSuffix(dir, "");
    }

    /**
     * The gallery folder pictures and videos are saved to unless the user chose another.
     */
    public static String getDefaultDir() {
        return AppConstants.ULIKE_DIR;
    }

    /**
     * The folder a picture (video false) or a video or GIF (video true) is saved to: the gallery
     * folder the user chose, else the default one. Both kinds share the folder.
     */
    public static String getSaveDir(boolean video) {
        String chosen = AppEnvironment.getInstance().getUserStorage().getSettings()
                .getString(KEY_GALLERY_PATH, "");
        return chosen == null || chosen.isEmpty() ? getDefaultDir() : chosen;
    }

    /**
     * The tip shown once a picture (video false) or a video or GIF (video true) is saved.
     */
    public static String getSaveTip(boolean video) {
        return (video ? "视频已保存到 " : "照片已保存到 ") + getSaveDir(video);
    }

    /**
     * Has the media scanner add the file at path to the system gallery.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * The cache key of a downloaded url: the MD5 of the url in lower-case hex, safe as a file name.
     */
    public static String toCacheKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform has MD5 and UTF-8.
            throw new IllegalStateException(e);
        }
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
