// Stand-in for the Facebook SDK's ShareVideo under the obfuscated name the app calls; a_2 is its
// Builder (S = setLocalUrl, aax = build). Nothing can show the content here, so the builder keeps
// no values.
package com.facebook.share.b;

import android.net.Uri;

public final class aa {
    private aa() {
    }

    public static final class a_2 {
        public a_2 S(Uri localUrl) {
            return this;
        }

        public aa aax() {
            return new aa();
        }
    }
}
