/*
 * Mutable holder for one picture edit option: label, selected index, intensity level starting at
 * 5, image uri, status flags, color mode and GPU filter.
 */
package com.draletro.beauty.albumimport;

import android.net.Uri;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;

public class PictureEditParams {
    public String label = "";
    public int selectedIndex = -1;
    public int intensityLevel = 5;
    public Uri imageUri = null;
    public boolean isSelected = false;
    public boolean isChanged = false;
    public boolean isLoaded = false;
    public boolean isVisible = true;

    public int colorMode;
    public GPUImageFilter gpuFilter;
}
