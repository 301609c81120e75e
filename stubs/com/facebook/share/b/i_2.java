// Stand-in for the Facebook SDK's ShareLinkContent under the obfuscated name the app calls; a_2 is
// its Builder (K = setContentUrl, ha = setQuote, ZL = build). Nothing can show the content here, so
// the builder keeps no values.
package com.facebook.share.b;

import android.net.Uri;

public final class i_2 extends g_2 {
    private i_2() {
    }

    public static final class a_2 {
        public a_2 K(Uri contentUrl) {
            return this;
        }

        public a_2 ha(String quote) {
            return this;
        }

        public i_2 ZL() {
            return new i_2();
        }
    }
}
