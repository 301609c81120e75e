// Stand-in for the Facebook SDK's ShareDialog under the obfuscated name the app calls
// (a = registerCallback, O = canShow, ck = show). The SDK can't be had here: no content can be
// shown, and a show() reports the error through the registered callback.
package com.facebook.share.c;

import android.app.Activity;

import com.facebook.g_2;
import com.facebook.o;
import com.facebook.share.e_2;

public final class k_2 {
    private com.facebook.k_2<e_2.a_2> callback;

    public k_2(Activity activity) {
    }

    public void a(g_2 callbackManager, com.facebook.k_2<e_2.a_2> callback) {
        this.callback = callback;
    }

    public static boolean O(Class<? extends com.facebook.share.b.g_2> contentType) {
        return false;
    }

    public void ck(com.facebook.share.b.g_2 content) {
        if (callback != null) {
            callback.b(new o("Facebook SDK is not available"));
        }
    }
}
