/*
 * Keeps the Lollipop coloring and uses setTranslucent to switch dark status-bar icons on or off.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;

@RequiresApi(api = 23)
class StatusBarMarshmallowImpl extends StatusBarLollipopImpl {

    @Override
    public void setTranslucent(Activity activity, boolean isTranslucent) {
        Window window = activity.getWindow();
        // Replaces all system UI visibility flags, so the layout flags set by setStatusBarColor
        // are dropped; false clears every flag.
        window.getDecorView().setSystemUiVisibility(isTranslucent ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }
}
