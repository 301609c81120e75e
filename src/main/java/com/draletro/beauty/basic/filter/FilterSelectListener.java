package com.draletro.beauty.basic.filter;

import com.lemon.faceu.common.effect.EffectItem;

/**
 * Choices made in a filter list.
 */
public interface FilterSelectListener {

    /**
     * Told of what the user picks in a filter list: an item, a style category or a row.
     */
    interface Callback {
        void onItemSelected(int position, long id, EffectItem item);

        void onCategorySelected(long selectedId, int position);

        void onPositionSelected(int position);

        void reportClick(EffectItem item);
    }
}
