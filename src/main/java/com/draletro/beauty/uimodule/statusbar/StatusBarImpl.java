/*
 * Package-private contract that each API-level status-bar strategy implements: height lookup,
 * background color from a color resource, translucency and icon tint.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;

interface StatusBarImpl {
    int getStatusBarHeight(Context context);

    void setStatusBarColor(Activity activity, @ColorRes int bgResource);

    void setTranslucent(Activity activity, boolean isTranslucent);

    void setDarkIcons();

    void setLightIcons();
}
