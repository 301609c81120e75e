// Stand-in for the Weibo SDK's WbSdk. The SDK can't be had here; isWbInstall leaves the answer to
// the caller's own package check (false).
package com.sina.weibo.sdk;

import android.content.Context;

public final class WbSdk {
    private WbSdk() {
    }

    public static boolean isWbInstall(Context context) {
        return false;
    }
}
