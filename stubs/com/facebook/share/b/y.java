// Stand-in for the Facebook SDK's SharePhotoContent under the obfuscated name the app calls; a_2 is
// its Builder (g = addPhoto, aaq = build). Nothing can show the content here, so the builder keeps
// no values.
package com.facebook.share.b;

public final class y extends g_2 {
    private y() {
    }

    public static final class a_2 {
        public a_2 g(x photo) {
            return this;
        }

        public y aaq() {
            return new y();
        }
    }
}
