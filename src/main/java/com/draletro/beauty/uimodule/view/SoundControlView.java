package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The sound area of the video tool strip, shown beside the original-sound button.
 */
public class SoundControlView extends LinearLayout {

    public SoundControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
