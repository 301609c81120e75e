package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * A filter that draws one effect (a style, filter or makeup package) onto the frame; the effect
 * engine does the drawing, so on its own it draws the frame unchanged.
 */
public class FilterEffect extends GPUImageFilter {
}
