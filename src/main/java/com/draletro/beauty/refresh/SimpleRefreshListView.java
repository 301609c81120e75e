/*
 * Concrete pull-to-refresh list that uses the default header view; its constructors chain to the
 * three-argument one, passing a null attribute set and a zero style when none is given.
 */
package com.draletro.beauty.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.lemon.faceu.common.core.AppEnvironment;
import com.draletro.beauty.uimodule.view.DefaultRefreshHeaderView;
import com.draletro.beauty.uimodule.view.RefreshHeaderView;

public class SimpleRefreshListView extends RefreshableListView {
    public SimpleRefreshListView(Context context) {
        this(context
                , null);
    }

    public SimpleRefreshListView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SimpleRefreshListView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public RefreshHeaderView getRefreshHeaderLayout() {
        // Built with the application-wide context from AppEnvironment, not with the list's own
        // context.
        return new DefaultRefreshHeaderView(AppEnvironment.getInstance().getContext());
    }
}
