package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * The sharpness step of the camera's filter chain. Its sharpening shader is part of the GL filter
 * library that is not here, so it draws the frame unchanged.
 */
public class GPUImageSharpnessFilter extends GPUImageFilter {
}
