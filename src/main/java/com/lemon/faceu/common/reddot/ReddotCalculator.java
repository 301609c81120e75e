package com.lemon.faceu.common.reddot;

import java.util.List;

/**
 * Combines the values of several red-dot items into the one value a dot shows.
 */
public interface ReddotCalculator<T> {

    T calculate(List<ReddotItem> items);
}
