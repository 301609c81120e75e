package com.draletro.beauty.basic.filter.pure;

import android.os.Bundle;

import com.draletro.beauty.basic.filter.FilterItemPresenter;
import com.draletro.beauty.basic.filter.FilterListFragment;

/**
 * The filter panel of the camera page: the items of filter group 3.
 */
public class PureFilter extends FilterListFragment {

    @Override
    protected long[] getDefaultFilterIds() {
        return new long[]{3L};
    }

    /**
     * A filter link chooses the filter its filter_id names.
     */
    @Override
    public void onExtraEvent(String eventName, Bundle bundle) {
        chooseLinked(bundle.getString(FilterItemPresenter.FILTER_ID_KEY));
    }
}
