package com.lemon.faceu.common.effect;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of an effect package (a tab of a panel: a filter category, the beauty items, the
 * makeups...): its key id, its names, the item chosen when the user has chosen none, and its
 * items in panel order.
 */
public class EffectInfo {

    public long groupId;
    /**
     * The kind of group: 1 and 2 are the beauty groups whose items the beauty lists are built
     * from; other kinds are filter, makeup and style groups.
     */
    public int groupType;
    public List<EffectItem> items;
    private final String name;
    private final long defaultFilterId;

    public EffectInfo(long groupId, String name, long defaultFilterId, List<EffectItem> items) {
        this.groupId = groupId;
        this.name = name;
        this.defaultFilterId = defaultFilterId;
        this.items = items;
    }

    /**
     * The group id, as the filter panels key their choices.
     */
    public Long getKeyId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public long getDefaultFilterId() {
        return defaultFilterId;
    }

    public List<EffectItem> getItemList() {
        return items;
    }

    /**
     * The ids of the group's items, in panel order.
     */
    public List<Long> getItems() {
        List<Long> ids = new ArrayList<>();
        for (EffectItem item : items) {
            ids.add(item.getEffectId());
        }
        return ids;
    }
}
