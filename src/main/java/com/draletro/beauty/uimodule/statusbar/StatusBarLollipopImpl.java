/*
 * From API 21 onward, colors the system bars directly. It drops the translucent-status flag, has
 * the window draw bar backgrounds, and lets content lay out under the status bar. It then applies
 * one color resource to both the status bar and the navigation bar. setTranslucent does nothing
 * here.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

@RequiresApi(api = 21)
class StatusBarLollipopImpl extends AbstractStatusBarImpl {

    @Override
    public void setStatusBarColor(Activity activity, int bgResource) {

        if (activity == null) {
            throw new NullPointerException("context cannot be null!");
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置 status bar 和 navigation bar 在可见的情况下，界面的布局不让出来；
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //设置状态栏颜色
        window.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(activity, bgResource));
        // 设置导航栏颜色
        activity.getWindow().setNavigationBarColor(android.support.v4.content.ContextCompat.getColor(activity, bgResource));
    }

    @Override
    public void setTranslucent(Activity activity, boolean isTranslucent) {

    }
}
