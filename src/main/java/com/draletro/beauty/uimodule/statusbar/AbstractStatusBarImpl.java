package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.lemon.faceu.sdk.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * What every status bar implementation shares: the bar height, and the icon colour of the bar of
 * the screen in front (dark icons need Android 6.0; below that the icon calls do nothing).
 */
public abstract class AbstractStatusBarImpl implements StatusBarImpl {

    /**
     * The screen in front, whose bar setDarkIcons and setLightIcons change.
     */
    static WeakReference<Activity> frontActivity = new WeakReference<>(null);

    /**
     * Called by screens when they come to the front.
     */
    public static void setFrontActivity(Activity activity) {
        frontActivity = new WeakReference<>(activity);
    }

    @Override
    public int getStatusBarHeight(Context context) {
        return StringUtils.getStatusBarHeight(context);
    }

    @Override
    public void setDarkIcons() {
        setLightStatusBar(true);
    }

    @Override
    public void setLightIcons() {
        setLightStatusBar(false);
    }

    void setLightStatusBar(boolean light) {
        Activity activity = frontActivity.get();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
