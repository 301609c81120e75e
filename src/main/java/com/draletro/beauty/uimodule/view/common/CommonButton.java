package com.draletro.beauty.uimodule.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain text-less button of the tool strips; its look comes from its background (a selector
 * with a selected state).
 */
public class CommonButton extends Button {

    public CommonButton(Context context) {
        super(context);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
