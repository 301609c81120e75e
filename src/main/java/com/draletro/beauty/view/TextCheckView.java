package com.draletro.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text tab of the picture editor's tab row (style, filter, beauty, makeup); the listener hears
 * which tab, by view id, became the checked one.
 */
public class TextCheckView extends TextView {

    public interface OnCheckedListener {
        void onTabChecked(int tabId);
    }

    public TextCheckView(Context context) {
        super(context);
    }

    public TextCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
