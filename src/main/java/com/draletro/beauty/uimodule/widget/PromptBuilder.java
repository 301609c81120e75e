/*
 * Collects menu entries and prompt options into a Bundle for MenuFragment. Items build up in a
 * list until build copies them as an array under MenuFragment.KEY_LIST, so items added after build
 * are left out until build runs again. getParams returns the same Bundle each time, so later
 * setter calls still change it.
 */
package com.draletro.beauty.uimodule.widget;

import android.os.Bundle;

import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.draletro.beauty.uimodule.params.ParamsBuilder;

import java.util.ArrayList;
import java.util.List;

public class PromptBuilder implements ParamsBuilder {
    Bundle params = new Bundle();
    List<MenuFragment.MenuItem> menuItems = new ArrayList<>();

    public void addItem(int id, String label) {
        menuItems.add(new MenuFragment.MenuItem(id, label));
    }

    public void addItemWithColor(int id, String label, int colorResId) {
        menuItems.add(new MenuFragment.MenuItem(id, label, colorResId));
    }

    public void setNegativeButton(String label, boolean bold, int colorId) {
        params.putString("promptfragment:negative", label);
        params.putBoolean("promptfragment:cancel_bold", bold);
        params.putInt("promtfragment:cancel_color", colorId);
    }

    public void setTitles(String title, String subtitle) {
        params.putString("prompfragment:title", title);
        params.putString("prompfragment:sub_title", subtitle);
    }

    public void hideBottom() {
        params.putBoolean("promptfragment:needshowbottom", false);
    }

    /**
     * An empty list still stores a zero-length array, which MenuFragment accepts and shows as an
     * empty menu.
     */
    public ParamsBuilder build() {
        params.putParcelableArray(MenuFragment.KEY_LIST, menuItems.toArray(new MenuFragment.MenuItem[0]));
        return this;
    }

    @Override
    public Class<? extends BaseFragment> getFragmentClass() {
        return MenuFragment.class;
    }

    @Override
    public Bundle getParams() {
        return params;
    }
}
