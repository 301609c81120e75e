package com.lemon.faceu.openglfilter.gpuimage.filtergroup;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;

/**
 * A filter group whose filters are reached by their place in it.
 */
public class MultiGroupFilter extends GPUImageFilterGroup {

    /**
     * The filter at index, or null when the group has none there.
     */
    public GPUImageFilter getFilterAt(int index) {
        if (index < 0 || index >= filters.size()) {
            return null;
        }
        return filters.get(index);
    }
}
