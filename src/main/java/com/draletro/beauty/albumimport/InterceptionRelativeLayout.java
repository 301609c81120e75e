/*
 * A RelativeLayout that can take hover events away from its children on demand.
 */
package com.draletro.beauty.albumimport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptionRelativeLayout extends RelativeLayout {
    private boolean intercept;

    public InterceptionRelativeLayout(Context context) {
        super(context);
    }

    public InterceptionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptionRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When true, onInterceptHoverEvent claims every hover event. Touch interception is not
     * overridden, so touches are unaffected.
     */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        if (intercept) {
            return true;
        }
        return super.onInterceptHoverEvent(event);
    }
}
