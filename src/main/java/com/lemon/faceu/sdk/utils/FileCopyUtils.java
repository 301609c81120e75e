package com.lemon.faceu.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.lemon.faceu.common.util.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Copying asset folders out of the APK, deleting files and folders, and closing streams.
 */
public class FileCopyUtils {

    private static final String TAG = "FileCopyUtils";

    public static void closeQuietly(Closeable closeable) {
        StringUtils.closeQuietly(closeable);
    }

    /**
     * Deletes a file, or a folder with everything in it; true when it is gone.
     */
    public static boolean deleteFile(File file) {
        return FileUtils.removeDir(file.getPath());
    }

    /**
     * Copies the asset folder (or file) assetPath to destPath with everything in it. Existing
     * files are kept unless overwrite is set. False when anything could not be copied.
     */
    public static boolean copyAssetsPath(boolean overwrite, Context context, String assetPath, String destPath) {
        AssetManager assets = context.getAssets();
        try {
            String[] children = assets.list(assetPath);
            if (children == null || children.length == 0) {
                return copyAsset(overwrite, context, assetPath, new File(destPath));
            }
            boolean ok = new File(destPath).isDirectory() || new File(destPath).mkdirs();
            for (String child : children) {
                ok &= copyAssetsPath(overwrite, context, assetPath + "/" + child, destPath + "/" + child);
            }
            return ok;
        } catch (IOException e) {
            Logger.e(TAG, "copy assets " + assetPath + " failed", e);
            return false;
        }
    }

    private static boolean copyAsset(boolean overwrite, Context context, String assetPath, File dest) {
        return (dest.exists() && !overwrite) || FileUtils.copyAssetFile(context, assetPath, dest.getPath());
    }
}
