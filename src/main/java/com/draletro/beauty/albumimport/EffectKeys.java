package com.draletro.beauty.albumimport;

import com.lemon.faceu.common.effect.EffectItem;

/**
 * Keys the album editor files its effects under: the name an effect is reported with, and the
 * category slot in which a later effect replaces an earlier one.
 */
public class EffectKeys {

    private EffectKeys() {
    }

    /**
     * The effect's own name, or its shown name when it has none.
     */
    public static String reportName(EffectItem item) {
        return item.getName() != null ? item.getName() : item.getDisplayName();
    }

    /**
     * One slot per effect category (filter, lips, blusher, ...).
     */
    public static int categoryIndex(int category) {
        return category;
    }
}
