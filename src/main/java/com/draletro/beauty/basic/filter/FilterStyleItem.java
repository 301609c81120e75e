/*
 * Holds one style choice for a style switcher: the resource ids of its selected, normal and full
 * icons, the style's filter id and a display name, plus a factory for the two default styles. Only
 * the full icon and the name cannot be changed after construction.
 */
package com.draletro.beauty.basic.filter;

import android.support.annotation.DrawableRes;

import com.lemon.faceu.common.core.AppEnvironment;
import com.draletro.beauty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 风格切换封装类
 */
public class FilterStyleItem {

    @DrawableRes
    private int selectedIconRes;    // 选中风格的图标
    @DrawableRes
    private int normalIconRes;      // 未选中风格的图标
    @DrawableRes
    private int fullIconRes;        // full 样式的图标
    private long filterId;          // 风格ID
    private String name;  // 名称

    /**
     * Leaves fullIconRes at 0, so getFullIconRes returns 0 for items built this way.
     */
    public FilterStyleItem(int selectedIconRes, int normalIconRes, long filterId, String name) {
        this.selectedIconRes = selectedIconRes;
        this.normalIconRes = normalIconRes;
        this.filterId = filterId;
        this.name = name;
    }

    public FilterStyleItem(int selectedIconRes, int normalIconRes, int fullIconRes, long filterId, String name) {
        this.selectedIconRes = selectedIconRes;
        this.normalIconRes = normalIconRes;
        this.fullIconRes = fullIconRes;
        this.filterId = filterId;
        this.name = name;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }

    public int getFullIconRes() {
        return fullIconRes;
    }

    public int getNormalIconRes() {
        return normalIconRes;
    }

    public long getFilterId() {
        return filterId;
    }

    public void setSelectedIconRes(int selectedIconRes) {
        this.selectedIconRes = selectedIconRes;
    }

    public void setNormalIconRes(int normalIconRes) {
        this.normalIconRes = normalIconRes;
    }

    public void setFilterId(long filterId) {
        this.filterId = filterId;
    }

    public String getName() {
        return name;
    }

    /**
     * 返回默认风格信息
     */
    public static List<FilterStyleItem> buildDefaultStyles() {
        List<FilterStyleItem> items = new ArrayList<>(2);
        // The first default entry has all three icons and an empty name.
        items.add(new FilterStyleItem(R.drawable.ic_style_origin_sel, R.drawable.ic_style_origin_n, R.drawable.ic_style_origin_full_n, 5000000L, ""));
        // Uses the four-argument constructor, so this entry has no full icon. Its name is read
        // from a string resource through the application context, which must already be set.
        items.add(new FilterStyleItem(R.drawable.ic_style_zhigan_sel, R.drawable.ic_style_zhigan_n, 500001, AppEnvironment.getInstance().getContext().getString(R.string.str_style_charisma)));
        return items;
    }
}
