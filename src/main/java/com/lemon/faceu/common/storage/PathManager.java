package com.lemon.faceu.common.storage;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.sdk.cache.FileCache;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's cache folders and the shared download cache, and copying a stream into a file or a
 * cache entry.
 */
public class PathManager {

    private static final String TAG = "PathManager";

    /**
     * Version of the cache layout; a cache folder written under another version is emptied.
     */
    public static final int CACHE_VERSION = 1;

    static final int DEFAULT_CACHE_MAX_BYTES = 100 * 1024 * 1024;
    static final String DEFAULT_CACHE_DIR = AppConstants.VOLATILE_CACHE_DIR + "/files";
    static final String IMAGE_CACHE_DIR = AppConstants.VOLATILE_CACHE_DIR + "/image";
    static final String WATERMARK_DIR = new File(AppConstants.EFFECT_DIR).getParent() + "/watermark";

    private static final int BUFFER_SIZE = 8192;

    private static FileCache defaultCache;

    /**
     * The cache downloaded packages are kept in until they are unpacked; null when its folder
     * cannot be made.
     */
    public static synchronized FileCache getDefaultCache() {
        if (defaultCache == null) {
            try {
                defaultCache = new DiskCache(DEFAULT_CACHE_DIR, DEFAULT_CACHE_MAX_BYTES, CACHE_VERSION);
            } catch (IOException e) {
                Logger.e(TAG, "create default cache failed", e);
            }
        }
        return defaultCache;
    }

    /**
     * The folder loaded images are cached in.
     */
    public static String getImageCachePath() {
        return IMAGE_CACHE_DIR;
    }

    /**
     * The folder of the watermark pictures the user can choose.
     */
    public static String getWatermarkDir() {
        return WATERMARK_DIR;
    }

    public static boolean contains(FileCache cache, String key) {
        InputStream in = openStream(cache, key, null);
        StringUtils.closeQuietly(in);
        return in != null;
    }

    /**
     * cache.getInputStream, or null when there is no cache.
     */
    public static InputStream openStream(FileCache cache, String key, long[] sizeOut) {
        return cache == null ? null : cache.getInputStream(key, sizeOut);
    }

    /**
     * Copies in into file (replacing it); closes in when closeInput is set. False when in is null
     * or the copy failed, in which case no partial file is left.
     */
    public static boolean copyToFile(InputStream in, File file, boolean closeInput) {
        if (in == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out);
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copy to " + file + " failed", e);
            StringUtils.closeQuietly(out);
            file.delete();
            return false;
        } finally {
            StringUtils.closeQuietly(out);
            if (closeInput) {
                StringUtils.closeQuietly(in);
            }
        }
    }

    /**
     * Copies in into the entry key of cache; closes in when closeInput is set. False when in or
     * cache is null or the copy failed, in which case the entry is not committed.
     */
    public static boolean copyToCache(InputStream in, FileCache cache, String key, boolean closeInput) {
        if (in == null || cache == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = cache.getOutputStream(key);
            copy(in, out);
            cache.completeOutput(out, true);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copy to cache entry " + key + " failed", e);
            try {
                cache.completeOutput(out, false);
            } catch (IOException ignored) {
                // the entry is dropped either way
            }
            return false;
        } finally {
            if (closeInput) {
                StringUtils.closeQuietly(in);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
