package com.lemon.faceu.common.effect;

import java.util.List;

/**
 * An entry of an effect list that may hold child effects (a group in the beauty and makeup
 * panels), and whether it is the selected one.
 */
public interface EffectBase<T> {

    int getItemCount();

    List<T> getChildList();

    boolean isSelected();
}
