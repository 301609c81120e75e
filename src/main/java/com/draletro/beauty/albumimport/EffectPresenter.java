package com.draletro.beauty.albumimport;

import android.view.View;

import com.draletro.beauty.view.TextCheckView;

import java.util.ArrayList;
import java.util.List;

/**
 * The album editor's tab row: one of its tabs is the checked (selected) one; tapping a tab
 * checks it and tells the listener which tab id it is.
 */
public class EffectPresenter {

    private final TextCheckView.OnCheckedListener listener;
    private final List<TextCheckView> tabs = new ArrayList<>();

    public EffectPresenter(TextCheckView.OnCheckedListener listener) {
        this.listener = listener;
    }

    public void addTab(final TextCheckView tab) {
        tabs.add(tab);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(tab.getId());
            }
        });
    }

    /**
     * Checks the tab with the given view id first.
     */
    public void init(int viewId) {
        check(viewId);
    }

    private void check(int viewId) {
        for (TextCheckView tab : tabs) {
            tab.setSelected(tab.getId() == viewId);
        }
        listener.onTabChecked(viewId);
    }
}
