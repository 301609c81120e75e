/*
 * Combines red-dot items into one count by adding each item's value, treating null and non-Integer
 * values as 0, so an empty list gives 0.
 */
package com.lemon.faceu.common.reddot.impl;

import com.lemon.faceu.common.reddot.ReddotCalculator;
import com.lemon.faceu.common.reddot.ReddotItem;

import java.util.List;

public class SumReddotCalculator implements ReddotCalculator<Integer> {

    @Override
    public Integer calculate(List<ReddotItem> reddotItems) {
        return sum(reddotItems);
    }

    public Integer sum(List<ReddotItem> reddotItems) {
        int sumCount = 0;
        // The list and each item in it must be non-null, or iteration or getValue throws
        // NullPointerException.
        for (ReddotItem reddotItem: reddotItems) {
            Object dataObj = reddotItem.getValue();
            dataObj = null == dataObj ? 0 : dataObj;
            // 非 Integer 的值按 0 计算
            Integer data = (Integer) (dataObj instanceof Integer ? dataObj : 0);
            sumCount += data;
        }
        return sumCount;
    }
}
