// Stand-in for the Facebook SDK's ShareVideoContent under the obfuscated name the app calls; a_2 is
// its Builder (c = setVideo, hn = setContentDescription, ho = setContentTitle, i = setPreviewPhoto,
// aaA = build). Nothing can show the content here, so the builder keeps no values.
package com.facebook.share.b;

public final class ab extends g_2 {
    private ab() {
    }

    public static final class a_2 {
        public a_2 c(aa video) {
            return this;
        }

        public a_2 hn(String contentDescription) {
            return this;
        }

        public a_2 ho(String contentTitle) {
            return this;
        }

        public a_2 i(x previewPhoto) {
            return this;
        }

        public ab aaA() {
            return new ab();
        }
    }
}
