package com.draletro.beauty.albumimport.controller;

import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.events.EffectUpdateEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.basic.filter.adapter.BaseFilterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a filter list of the album editor with the items of one group of the filter package
 * (3 the filters, 10 the styles), and again whenever the package is (re)loaded.
 */
public class FilterListController {

    private final long groupId;
    private final BaseFilterAdapter adapter;

    private final EventListener updateListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            if (((EffectUpdateEvent) event).isSuccess()) {
                showItems();
            }
            return false;
        }
    };

    public FilterListController(int groupId, BaseFilterAdapter adapter) {
        this.groupId = groupId;
        this.adapter = adapter;
    }

    public void init() {
        showItems();
        EventBus.getInstance().addListener(EffectUpdateEvent.ID, updateListener);
    }

    public void release() {
        EventBus.getInstance().removeListener(EffectUpdateEvent.ID, updateListener);
    }

    private void showItems() {
        if (FilterPresenter.getInstance().getFilterPackage() == null) {
            return;
        }
        List<EffectItem> items = new ArrayList<>();
        for (EffectInfo group : FilterPresenter.getInstance().getGroupsByIds(new long[]{groupId})) {
            if (group != null && group.getItemList() != null) {
                items.addAll(group.getItemList());
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
