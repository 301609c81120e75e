/*
 * Shares to Instagram with intents aimed at its package through ActivityShareHandler, which also
 * checks that the package is installed.
 */
package com.lm.components.share.instagram;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lm.components.share.ActivityShareHandler;
import com.lm.components.share.ShareListener;
import com.lm.components.share.ShareType;

public class InstagramShare extends ActivityShareHandler {

    public InstagramShare(@NonNull Activity activity, @NonNull ShareListener listener) {
        super(activity, InstagramConstants.PACKAGE_NAME, listener);
    }

    /**
     * Runs only after the install check passes, so a text share ends without any listener
     * callback.
     */
    @Override
    protected void doShareText(String text) {
        //Not Supported
    }

    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_INSTAGRAM;
    }
}
