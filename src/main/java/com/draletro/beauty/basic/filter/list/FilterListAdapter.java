package com.draletro.beauty.basic.filter.list;

import android.content.Context;

import com.draletro.beauty.basic.filter.FilterSelectListener;
import com.draletro.beauty.basic.filter.FilterStyleItem;
import com.draletro.beauty.basic.filter.adapter.BaseFilterAdapter;

import java.util.List;

/**
 * The filter list of the picture editor: filter items only, no style categories.
 */
public class FilterListAdapter extends BaseFilterAdapter {

    public FilterListAdapter(Context context, FilterSelectListener.Callback callback, List<FilterStyleItem> categories) {
        super(context, callback, categories);
    }
}
