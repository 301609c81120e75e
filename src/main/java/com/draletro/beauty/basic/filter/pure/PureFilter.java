package com.draletro.beauty.basic.filter.pure;

import com.draletro.beauty.basic.filter.FilterListFragment;

/**
 * The filter panel of the camera page: the items of filter group 1.
 */
public class PureFilter extends FilterListFragment {

    @Override
    protected long[] getDefaultFilterIds() {
        return new long[]{1L};
    }
}
