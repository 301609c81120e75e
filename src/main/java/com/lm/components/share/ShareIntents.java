package com.lm.components.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lemon.faceu.common.util.UriUtils;

import java.io.File;

/**
 * Starts the ACTION_SEND intents of the intent-based share targets. With a package the intent
 * goes straight to that app; without one the system chooser is shown. Failures (no app to take
 * the intent) are thrown to the caller, which reports them.
 */
public class ShareIntents {

    private static final String MIME_IMAGE = "image/*";
    private static final String MIME_TEXT = "text/plain";

    private ShareIntents() {
    }

    public static void shareImage(Activity activity, String imagePath) {
        shareImage(activity, imagePath, null);
    }

    public static void shareImage(Activity activity, String imagePath, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_IMAGE);
        intent.putExtra(Intent.EXTRA_STREAM, UriUtils.getUriForFile(new File(imagePath)));
        start(activity, intent, packageName);
    }

    public static void shareText(Activity activity, String text) {
        shareTextWithPackage(activity, text, null);
    }

    public static void shareImageAndText(Activity activity, String text, String packageName) {
        shareTextWithPackage(activity, text, packageName);
    }

    public static void shareLink(Activity activity, String link, String description) {
        shareLinkWithPackage(activity, link, description, null);
    }

    public static void shareLinkWithPackage(Activity activity, String link, String description,
                                            String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TEXT);
        // An empty or null description adds no subject, so the receiving app gets the link alone.
        if (!TextUtils.isEmpty(description)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, description);
        }
        // The link is put into EXTRA_TEXT whether or not a subject was added.
        intent.putExtra(Intent.EXTRA_TEXT, link);
        start(activity, intent, packageName);
    }

    public static void shareTextWithPackage(Activity activity, String text, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TEXT);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, intent, packageName);
    }

    private static void start(Activity activity, Intent intent, String packageName) {
        // TextUtils.isEmpty treats null and "" alike, so both show the chooser, with no title
        // because the title argument is null.
        if (TextUtils.isEmpty(packageName)) {
            activity.startActivity(Intent.createChooser(intent, null));
        } else {
            // setPackage limits resolution to that one app. If that app is not installed,
            // startActivity throws ActivityNotFoundException to the caller.
            intent.setPackage(packageName);
            activity.startActivity(intent);
        }
    }
}
