package com.draletro.beauty.basic.filter.beautyfilter;

import com.draletro.beauty.basic.filter.FilterListFragment;

/**
 * The beauty panel of the camera page: the items of beauty group 1.
 */
public class BeautyFilter extends FilterListFragment {

    @Override
    protected long[] getDefaultFilterIds() {
        return new long[]{1L};
    }
}
