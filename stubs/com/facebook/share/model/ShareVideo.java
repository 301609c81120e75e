// Stand-in for the Facebook SDK's ShareVideo, with its Builder. Nothing can show the content here,
// so the builder keeps no values.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
    private ShareVideo() {
    }

    public static final class Builder {
        public Builder setLocalUrl(Uri localUrl) {
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo();
        }
    }
}
