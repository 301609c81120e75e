// Stand-in for the Facebook SDK's SharePhoto, with its Builder. Nothing can show the content here,
// so the builder keeps no values.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto {
    private SharePhoto() {
    }

    public static final class Builder {
        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
