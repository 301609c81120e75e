/*
 * Lets a host attach a distortion filter, ask whether one exists, and turn it on or off.
 */
package com.draletro.beauty.albumimport;

import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;

public interface GalleryFilterHost {

    void setDistortionListener(DistortionFilter listener);

    boolean hasDistortion();

    void setDistortionEnabled(boolean enabled);
}
