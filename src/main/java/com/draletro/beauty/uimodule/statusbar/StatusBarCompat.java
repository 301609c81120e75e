/*
 * Static facade that picks one StatusBarImpl by API level when the class first loads and forwards
 * every call to it. API 23 and up gets the Marshmallow variant, 21–22 Lollipop, 19–20 KitKat, and
 * anything older the no-op base.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;

public class StatusBarCompat {
    /**
     * Assigned exactly once in the static block, and every branch assigns it, so it is never null
     * when the methods run.
     */
    static private StatusBarImpl impl = null;

    static {
        //android 6.0及以上后统一使用此接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new StatusBarMarshmallowImpl();
        }
        //android 5.0及以上使用此接口
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            impl = new StatusBarLollipopImpl();
        }
        //android 4.4使用此接口，仅支持KITKAT
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new StatusBarKitKatImpl();
        }
        //兼容低于 android 4.4的老版本
        else {
            impl = new StatusBarBaseImpl();
        }
    }

    /**
     * 设置状态栏暗色模式
     *
     * @param stateDarkMode //状态栏颜色是否是黑色
     */
    static public void setStatusBarDarkMode(boolean stateDarkMode) {
        // True maps to dark icons and false to light icons; what each does is up to the chosen
        // strategy.
        if (stateDarkMode) {
            impl.setDarkIcons();
        } else {
            impl.setLightIcons();
        }
    }

    /**
     * 设置状态栏背景颜色
     *
     * @param activity
     * @param bgResource //颜色资源
     */
    static public void setStatusBarColor(Activity activity, @ColorRes int bgResource) {
        // bgResource is a color resource id, not a color value; the strategy resolves it.
        impl.setStatusBarColor(activity, bgResource);
    }

    /**
     * 设置整个页面是否沉浸
     *
     * @param activity
     * @param isTranslucent //是否沉浸
     */
    static public void setTranslucent(Activity activity, boolean isTranslucent) {
        impl.setTranslucent(activity, isTranslucent);
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     */
    static public int getStatusBarHeight(Context context) {
        return impl.getStatusBarHeight(context);
    }

}
