/*
 * Gathers the plain files at the top of the log folder as URIs and, if there are any, offers them
 * all to a chooser in one multi-file send; otherwise it shows a short toast, and it finishes in
 * onCreate either way.
 */
package com.draletro.beauty.basisplatform.log;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.draletro.beauty.basisplatform.R;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.util.UriUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * The "send log" entry of the settings: hands the app's log files to a share target the user
 * picks, then closes. Without log files the user is told so.
 */
public class LogSharerActivity extends Activity {
    static final String TAG = "LogSharerActivity";

    static final String LOG_MIME_TYPE = "text/plain";

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, LogSharerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<Uri> logFiles = new ArrayList<>();
        // listFiles gives null for a missing or unreadable folder, which the null check treats
        // like an empty one; subfolders are skipped.
        File[] files = new File(AppConstants.LOG_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    logFiles.add(UriUtils.getUriForFile(file));
                }
            }
        }

        if (logFiles.isEmpty()) {
            Logger.i(TAG, "no log files in " + AppConstants.LOG_DIR);
            Toast.makeText(this, R.string.basis_platform_no_log_tips, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(LOG_MIME_TYPE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, logFiles);
            // Lets the picked target read the shared URIs, which it could not otherwise open.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.basis_platform_send_log_title)));
        }
        // Runs on both paths: the chooser is its own activity, and the toast stays up after this
        // one closes.
        finish();
    }
}
