package com.draletro.beauty.uimodule.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * A layout that, while detecting, watches the activity's visible area and tells its listener when
 * the soft keyboard comes up or goes down, with the keyboard's height.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    /** A covered part of the screen smaller than this share of it is not taken for a keyboard. */
    static final float MIN_KEYBOARD_SHARE = 0.15f;

    /**
     * Hears the keyboard showing (with its height in pixels) or hiding.
     */
    public interface KeyboardListener {
        void onKeyboardChanged(boolean isShown, int height);
    }

    private KeyboardListener listener;
    private boolean keyboardShown;
    private View watchedView;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (watchedView != null) {
                check(watchedView);
            }
        }
    };

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void startKeyboardDetect(Activity activity) {
        stopKeyboardDetect(activity);
        watchedView = activity.getWindow().getDecorView();
        watchedView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void stopKeyboardDetect(Activity activity) {
        if (watchedView != null) {
            watchedView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            watchedView = null;
        }
    }

    private void check(View root) {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        int covered = screenHeight - visible.bottom;
        boolean shown = covered > screenHeight * MIN_KEYBOARD_SHARE;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (listener != null) {
                listener.onKeyboardChanged(shown, shown ? covered : 0);
            }
        }
    }
}
