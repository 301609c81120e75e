/*
 * Gives the header's three heights through the overridden getters: 0 at rest, plus a trigger
 * height and a hold height converted from dp. It shows or hides its spinner when told about
 * refreshing. INVISIBLE rather than GONE keeps the spinner's layout the same in both states.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * Refresh header with a spinner at its bottom edge, shown while refreshing. Hidden at rest; a
 * pull of 70dp starts refreshing, which holds it at 50dp.
 */
public class DefaultRefreshHeaderView extends RefreshHeaderView {

    static final int ARRIVE_HEIGHT_DP = 70;
    static final int REFRESH_HEIGHT_DP = 50;

    final ProgressBar progressBar;

    public DefaultRefreshHeaderView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        // A 30dp spinner placed 10dp above the bottom edge takes up 40dp. That fits within the
        // 50dp hold height.
        int size = StringUtils.dip2px(context, 30);
        LayoutParams params = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        params.bottomMargin = StringUtils.dip2px(context, 10);
        addView(progressBar, params);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getNormalHeight() {
        return 0;
    }

    @Override
    public int getArriveHeight() {
        // Converted from dp on every call using the view's current context, not cached.
        return StringUtils.dip2px(getContext(), ARRIVE_HEIGHT_DP);
    }

    @Override
    public int getRefreshHeight() {
        return StringUtils.dip2px(getContext(), REFRESH_HEIGHT_DP);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
    }
}
