package com.draletro.beauty.gallery.share;

import android.content.Intent;
import android.net.Uri;

import com.lemon.faceu.common.util.UriUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The album's share intents: a chooser that sends the picked files (pictures, videos or both)
 * to any app; one file goes as ACTION_SEND, several as ACTION_SEND_MULTIPLE.
 */
public class ShareIntentFactory {

    public static Intent createImageIntent(String title, ArrayList<String> paths) {
        return create(title, "image/*", paths);
    }

    public static Intent createVideoIntent(String title, ArrayList<String> paths) {
        return create(title, "video/*", paths);
    }

    public static Intent createMixedIntent(String title, ArrayList<String> paths) {
        return create(title, "*/*", paths);
    }

    private static Intent create(String title, String mimeType, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(UriUtils.getUriForFile(new File(path)));
        }
        Intent intent = new Intent();
        if (uris.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.isEmpty() ? null : uris.get(0));
        }
        intent.setType(mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, title);
    }
}
