package com.lemon.faceu.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copying asset folders out of the APK, deleting files and folders, and closing streams.
 */
public class FileCopyUtils {

    private static final String TAG = "FileCopyUtils";

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that will not close
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it; true when it is gone.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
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
                return copyAsset(overwrite, assets, assetPath, new File(destPath));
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

    private static boolean copyAsset(boolean overwrite, AssetManager assets, String assetPath, File dest) {
        if (dest.exists() && !overwrite) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(assetPath);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copy asset " + assetPath + " failed", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }
}
