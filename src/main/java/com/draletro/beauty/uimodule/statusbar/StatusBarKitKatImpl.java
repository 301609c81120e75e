/*
 * On API 19 the window cannot color its status bar, so this strategy makes the bar translucent and
 * draws a colored one itself. Unless the window is fullscreen, it pads the first content child
 * down by the status-bar height. It then adds a view of that height, filled with the resource
 * color, on top of the content.
 */
package com.draletro.beauty.uimodule.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

@TargetApi(19)
class StatusBarKitKatImpl extends AbstractStatusBarImpl {
    @Override
    public void setStatusBarColor(Activity activity, int bgResource) {
        // Fails early on a null activity, before any window flags change.
        if (activity == null) {
            throw new NullPointerException("context cannot be null!");
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        WindowManager.LayoutParams attrParams = window.getAttributes();
        // With FLAG_FULLSCREEN set no bar is visible, so no padding or view is added; the
        // translucent flag above has still been set.
        if ((attrParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            //自己提供一个 android 4.4状态栏高度的view，view高度就是状态栏高度
            ViewGroup contentView = (ViewGroup) window
                    .findViewById(android.R.id.content);
            // Assumes the content frame already has a child, so setContentView must have run
            // before this call.
            View rootView = contentView.getChildAt(0);
            //给mContentView绘制一个padding，将内容区域和状态栏分开
            rootView.setPadding(0, getStatusBarHeight(activity), 0, 0);
            View statusBarView = new View(activity);
            statusBarView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, bgResource));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            // A new view is added on every call, while the padding is overwritten rather than
            // accumulated.
            window.addContentView(statusBarView, params);
        }
    }

    @Override
    public void setTranslucent(Activity activity, boolean isTranslucent) {
        //未实现
    }
}
