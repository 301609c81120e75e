package com.draletro.beauty.gallery.share;

import android.content.Intent;

import com.draletro.beauty.share.ShareIntentHelper;

import java.util.ArrayList;

/**
 * The album's share intents: a chooser that sends the picked files (pictures, videos or both)
 * to any app, built by ShareIntentHelper.
 */
public class ShareIntentFactory {

    public static Intent createImageIntent(String title, ArrayList<String> paths) {
        return ShareIntentHelper.createShareIntent(title, "image/*", null, paths);
    }

    public static Intent createVideoIntent(String title, ArrayList<String> paths) {
        return ShareIntentHelper.createShareIntent(title, "video/*", null, paths);
    }

    public static Intent createMixedIntent(String title, ArrayList<String> paths) {
        return ShareIntentHelper.createShareIntent(title, "*/*", null, paths);
    }
}
