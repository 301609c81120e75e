package com.lemon.faceu.openglfilter.gpuimage.filtergroup;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;

/**
 * The plain filter group a camera screen starts with: its filters draw the frame in order.
 */
public class GPUImageFilterGroup extends GPUImageFilterGroupBase {
}
