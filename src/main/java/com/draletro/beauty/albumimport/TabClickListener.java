/*
 * Routes tab check events from a TextCheckView to a TabSwitcher, mapping four view ids to the
 * style, filter, beauty and makeups callbacks.
 */
package com.draletro.beauty.albumimport;

import android.support.annotation.NonNull;

import com.draletro.beauty.R;
import com.draletro.beauty.view.TextCheckView;

public class TabClickListener implements TextCheckView.OnCheckedListener{
    private TabSwitcher tabSwitcher;

    private static final int TAB_STYLE_ID = R.id.tv_style;
    private static final int TAB_FILTER_ID = R.id.tv_filter;
    private static final int TAB_BEAUTY_ID = R.id.tv_beauty;
    private static final int TAB_MAKEUPS_ID = R.id.tv_makeups;

    public TabClickListener(@NonNull TabSwitcher switcher) {
        this.tabSwitcher = switcher;
    }

    @Override
    public void onTabChecked(int tabId) {
        // An id outside these four triggers no callback.
        switch (tabId) {
            case TAB_STYLE_ID:
                tabSwitcher.onStyleSelected();
                break;

            case TAB_FILTER_ID:
                tabSwitcher.onFilterSelected();
                break;

            case TAB_BEAUTY_ID:
                tabSwitcher.onBeautySelected();
                break;

            case TAB_MAKEUPS_ID:
                tabSwitcher.onMakeupsSelected();
                break;

        }
    }
}
