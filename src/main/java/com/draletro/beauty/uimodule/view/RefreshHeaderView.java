package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Header of a pull-to-refresh list. The list sizes it: normal height at rest, arrive height where
 * a release starts refreshing, refresh height while refreshing.
 */
public abstract class RefreshHeaderView extends FrameLayout {

    public RefreshHeaderView(Context context) {
        super(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getNormalHeight();

    public abstract int getArriveHeight();

    public abstract int getRefreshHeight();

    public abstract void setRefreshing(boolean refreshing);
}
