package com.draletro.beauty.albumimport.controller;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.events.EffectUpdateEvent;
import com.lemon.faceu.common.storage.EffectEventBus;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.basic.filter.adapter.BaseFilterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a filter list of the album editor with the items of one group of the filter package
 * (3 the filters, 10 the styles), and again whenever the package is (re)loaded. Each item carries
 * the download status and folder the effect store holds for it, kept up as its package finishes
 * downloading, so a chosen item can be applied.
 */
public class FilterListController {

    private final long groupId;
    private final BaseFilterAdapter adapter;
    private List<EffectItem> items = new ArrayList<>();

    private final EventListener updateListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            if (((EffectUpdateEvent) event).isSuccess()) {
                showItems();
            }
            return false;
        }
    };

    private final EffectEventBus.EffectChangeListener changeListener = new EffectEventBus.EffectChangeListener() {
        @Override
        public void onEffectChanged(int type, long effectId, long flags) {
            for (EffectItem item : items) {
                if (item.getEffectId() == effectId) {
                    readStored(item);
                }
            }
        }
    };

    public FilterListController(int groupId, BaseFilterAdapter adapter) {
        this.groupId = groupId;
        this.adapter = adapter;
    }

    public void init() {
        showItems();
        EventBus.getInstance().addListener(EffectUpdateEvent.ID, updateListener);
        AppEnvironment.getInstance().getEffectStorage().addListener(EffectStorage.EVENT_UPDATE, changeListener);
    }

    public void release() {
        EventBus.getInstance().removeListener(EffectUpdateEvent.ID, updateListener);
        AppEnvironment.getInstance().getEffectStorage().removeListener(EffectStorage.EVENT_UPDATE, changeListener);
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
        for (EffectItem item : items) {
            readStored(item);
        }
        this.items = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives the item the download status and folder the effect store holds for it, if any.
     */
    static void readStored(EffectItem item) {
        EffectItem stored = AppEnvironment.getInstance().getEffectStorage().getEffectItem(item.getEffectId());
        if (stored != null) {
            item.setStatus(stored.getStatus());
            item.setFilePath(stored.getFilePath());
        }
    }
}
