/*
 * Provides a text view that starts hidden and shows a given text or string resource. It hides
 * itself 2.5 seconds after the latest show call, since each call cancels the hide scheduled by the
 * one before.
 */
package com.draletro.beauty.mainpage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TipView extends AppCompatTextView {

    private static final long AUTO_HIDE_DELAY_MS = 2500;
    /**
     * Holds the last scheduled hide, so the next show can cancel it.
     */
    private Runnable hideRunnable;

    public TipView(Context context) {
        super(context);
        init();
    }

    public TipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVisibility(GONE);
    }

    // 显示并重置自动隐藏的定时任务
    public void show(@StringRes int resId) {
        show(getContext().getText(resId));
    }

    /**
     * Shows the text as show(int) shows a string's.
     */
    public void show(CharSequence text) {
        setText(text);
        setVisibility(VISIBLE);

        // Cancels any hide still pending from an earlier call, so each show restarts the full
        // delay; a second show at 2 s keeps the tip visible until 4.5 s.
        removeCallbacks(hideRunnable);
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        };
        postDelayed(hideRunnable, AUTO_HIDE_DELAY_MS);
    }

}
