package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's plain button, for the submit buttons of the phone screens.
 */
public class FuButton extends Button {

    public FuButton(Context context) {
        super(context);
    }

    public FuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
