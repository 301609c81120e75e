/*
 * Fallback status-bar strategy whose color and translucency setters both do nothing, leaving the
 * rest to inherited behavior.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.app.Activity;

/**
 * 兼容低于 android 4.4的老版本
 */
public class StatusBarBaseImpl extends AbstractStatusBarImpl {

    @Override
    public void setStatusBarColor(Activity activity, int bgResource) {

    }

    @Override
    public void setTranslucent(Activity activity, boolean isTranslucent) {

    }
}
