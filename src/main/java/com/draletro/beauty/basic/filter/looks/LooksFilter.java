package com.draletro.beauty.basic.filter.looks;

import android.os.Bundle;

import com.lemon.faceu.common.effect.EffectItem;
import com.draletro.beauty.basic.filter.FilterListFragment;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.basic.filter.tracker.FilterTracker;
import com.draletro.beauty.router.RouterKeys;

/**
 * The looks (style) panel of the camera page: the items of style group 10. Choosing a look puts
 * the camera page in looks mode.
 */
public class LooksFilter extends FilterListFragment {

    @Override
    protected long[] getDefaultFilterIds() {
        return new long[]{10L};
    }

    @Override
    protected void onItemChosen(EffectItem item) {
        FilterTracker.getInstance().recordLooksChange();
        FilterPresenter.getInstance().setCurrentStyle(item.getEffectId());
    }

    /**
     * A looks link chooses the look its looks_id names.
     */
    @Override
    public void onExtraEvent(String eventName, Bundle bundle) {
        chooseLinked(bundle.getString(RouterKeys.LooksRouteKeys.LOOKS_ID));
    }
}
