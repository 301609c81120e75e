// Stand-in for the Facebook SDK's SharePhoto under the obfuscated name the app calls; a_2 is its
// Builder (R = setImageUrl, hl = setCaption, E = setBitmap, aao = build). Nothing can show the
// content here, so the builder keeps no values.
package com.facebook.share.b;

import android.graphics.Bitmap;
import android.net.Uri;

public final class x {
    private x() {
    }

    public static final class a_2 {
        public a_2 R(Uri imageUrl) {
            return this;
        }

        public a_2 hl(String caption) {
            return this;
        }

        public a_2 E(Bitmap bitmap) {
            return this;
        }

        public x aao() {
            return new x();
        }
    }
}
