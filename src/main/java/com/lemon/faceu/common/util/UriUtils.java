package com.lemon.faceu.common.util;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.draletro.beauty.BuildConfig;
import com.lemon.faceu.common.core.AppEnvironment;

import java.io.File;

/**
 * Uris under which other apps (the installer, share targets) may read the app's files: content
 * uris of the app's FileProvider, granted with the intent that carries them.
 */
public class UriUtils {

    static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    public static Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(AppEnvironment.getInstance().getContext(), AUTHORITY, file);
    }
}
