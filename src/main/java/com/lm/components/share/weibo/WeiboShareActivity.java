/*
 * Reads the share type, description and file path from the starting intent and builds an
 * ACTION_SEND intent locked to the Weibo package. Image and video shares attach the file as
 * EXTRA_STREAM. A webpage share sends text only, with the link appended to the description. An
 * unknown type reports an error and closes without starting anything. Success means only that
 * startActivity returned without throwing, not that anything was posted.
 */
package com.lm.components.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lemon.faceu.common.util.UriUtils;
import com.lm.components.share.ShareConstants;
import com.lm.components.share.ShareListenerDispatcher;

import java.io.File;

/**
 * Screen WeiboShare starts: reads the share from the extras (WeiboConstants), hands it to the
 * Weibo app as an ACTION_SEND intent and reports the outcome through ShareListenerDispatcher,
 * then closes.
 */
public class WeiboShareActivity extends Activity {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent extras = getIntent();
        String description = extras.getStringExtra(WeiboConstants.KEY_DESCRIPTION);
        String filePath = extras.getStringExtra(WeiboConstants.KEY_FILEPATH);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(WEIBO_PACKAGE);
        // A missing type reads as 0. It ends in the default branch unless one of the TYPE
        // constants is 0.
        switch (extras.getIntExtra(WeiboConstants.KEY_TYPE, 0)) {
            case WeiboConstants.TYPE_IMAGE:
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, UriUtils.getUriForFile(new File(filePath)));
                break;
            case WeiboConstants.TYPE_VIDEO:
                send.setType("video/*");
                send.putExtra(Intent.EXTRA_STREAM, UriUtils.getUriForFile(new File(filePath)));
                break;
            case WeiboConstants.TYPE_WEBPAGE:
                send.setType("text/plain");
                String link = extras.getStringExtra(WeiboConstants.KEY_TARGET_URL);
                // For example, description "Look" and link "L" give "Look L". A null or empty
                // description gives the link alone.
                description = TextUtils.isEmpty(description) ? link : description + " " + link;
                break;
            default:
                ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_SHARE_FAILED,
                        ShareConstants.MSG_SHARE_FAILURE);
                finish();
                return;
        }
        // Image and video shares with no description send no EXTRA_TEXT.
        if (description != null) {
            send.putExtra(Intent.EXTRA_TEXT, description);
        }

        try {
            startActivity(send);
            ShareListenerDispatcher.getInstance().onSuccess();
        } catch (Exception e) {
            // The exception's toString becomes the error message, for example when no Weibo app
            // can take the intent.
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_SHARE_FAILED, e.toString());
        }
        // This line is reached after both success and failure, so the screen closes after a single
        // attempt.
        finish();
    }
}
