// Stand-in for the Facebook SDK's SharePhotoContent, with its Builder. Nothing can show the content
// here, so the builder keeps no values.
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {
    private SharePhotoContent() {
    }

    public static final class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
