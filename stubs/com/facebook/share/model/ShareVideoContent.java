// Stand-in for the Facebook SDK's ShareVideoContent, with its Builder. Nothing can show the content
// here, so the builder keeps no values.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    private ShareVideoContent() {
    }

    public static final class Builder {
        public Builder setVideo(ShareVideo video) {
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setPreviewPhoto(SharePhoto previewPhoto) {
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent();
        }
    }
}
