/*
 * Builds Android share intents wrapped in a system chooser, from file paths or content URIs,
 * optionally aimed at one installed app. The file-path and single-URI entry points turn their
 * input into an ArrayList of Uri and hand it to createChooserIntent, which picks the send action
 * from the URI count. Aiming at an app goes through findMatchingActivities, which asks the package
 * manager via queryActivitiesByType and keeps activities whose package name contains a keyword.
 * Every entry point returns null rather than throwing when there is nothing to share or no
 * matching app.
 */
package com.draletro.beauty.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lemon.faceu.common.util.UriUtils;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.data.FuApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareIntentHelper {

    public static Intent createShareIntent(String title, String mimeType, String packageName,
                                           ArrayList<String> filePaths) {
        if (StringUtils.isEmpty(filePaths)) {
            return null;
        }

        // Each path becomes a Uri through UriUtils.getUriForFile; the emptiness check above means
        // toUris never returns null here.
        return createChooserIntent(title, mimeType, packageName, toUris(filePaths));
    }

    public static Intent createShareIntent(String title, String mimeType, String packageName,
                                           Uri uri) {
        if (uri == null) {
            return null;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);

        return createChooserIntent(title, mimeType, packageName, uris);
    }

    public static Intent createShareIntentForFile(String title, String mimeType, String packageName,
                                                  String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }

        Uri filePathUri = UriUtils.getUriForFile(new File(filePath));
        return createShareIntent(title, mimeType, packageName, filePathUri);
    }

    public static Intent createChooserIntent(String title, String mimeType, String packageName,
                                             ArrayList<Uri> uris) {
        if (StringUtils.isEmpty(uris)) {
            return null;
        }

        Intent intent = new Intent();
        // packageName is used as a case-insensitive substring, not an exact id, and the first
        // matching activity's real package is set; "gallery" would select a package such as
        // "org.sample.gallery". When a keyword is given but nothing matches, null is returned
        // instead of an unfiltered chooser.
        if (!StringUtils.isEmpty(packageName)) {
            List<ResolveInfo> matching = findMatchingActivities(mimeType, packageName);
            if (StringUtils.isEmpty(matching)) {
                return null;
            }

            intent.setPackage(matching.get(0).activityInfo.packageName);
        }

        // Two or more URIs go out as ACTION_SEND_MULTIPLE with a parcelable list; exactly one uses
        // ACTION_SEND with a single EXTRA_STREAM value.
        if (uris.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        intent.setType(mimeType);

        return Intent.createChooser(intent, title);
    }

    public static List<ResolveInfo> queryActivitiesByType(String mimeType) {
        // The probe intent carries only a MIME type and no action, so the result is whatever the
        // package manager resolves for that type alone.
        Intent intent = new Intent();
        intent.setType(mimeType);

        PackageManager packageManager = FuApplication.getContext().getPackageManager();
        return packageManager.queryIntentActivities(intent, 0);
    }

    public static List<ResolveInfo> findMatchingActivities(String mimeType, String keyword) {
        List<ResolveInfo> resolveInfos = queryActivitiesByType(mimeType);
        List<ResolveInfo> matching = new ArrayList<>();
        if (StringUtils.isEmpty(resolveInfos) || StringUtils.isEmpty(keyword)) {
            return matching;
        }

        for (ResolveInfo info : resolveInfos) {
            if (info.activityInfo.packageName.toLowerCase().contains(keyword.toLowerCase())) {
                matching.add(info);
            }
        }

        return matching;
    }

    private static ArrayList<Uri> toUris(ArrayList<String> paths) {
        if (StringUtils.isEmpty(paths)) {
            return null;
        }

        ArrayList<Uri> uris = new ArrayList<>(paths.size());
        for (String path : paths) {
            uris.add(UriUtils.getUriForFile(new File(path)));
        }

        return uris;
    }
}
