package com.draletro.beauty.basic.filter.beautyfilter;

import android.content.Context;

import com.lemon.faceu.common.effect.EffectItem;
import com.draletro.beauty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Beauty-list entries the app defines itself rather than the server: the four makeup categories
 * (201, 203, 202, 204) whose items the server sends as detail types 6, 7, 9 and 8, and the
 * props that ship with the app (none in this build).
 */
public class LocalEffectSource {

    private LocalEffectSource() {
    }

    public static List<EffectItem> getBeautyCategories(Context context) {
        List<EffectItem> categories = new ArrayList<>(4);
        categories.add(category(201L, context.getString(R.string.str_makeup_lipstick)));
        categories.add(category(203L, context.getString(R.string.str_makeup_eyebrow)));
        categories.add(category(202L, context.getString(R.string.str_makeup_blush)));
        categories.add(category(204L, context.getString(R.string.str_makeup_contour)));
        return categories;
    }

    public static List<EffectItem> getLocalProps(Context context) {
        return new ArrayList<>();
    }

    private static EffectItem category(long id, String name) {
        EffectItem item = new EffectItem();
        item.setEffectId(id);
        item.setDisplayName(name);
        item.enabled = true;
        item.setStatus(3);
        return item;
    }
}
