package com.lemon.faceu.openglfilter.gpuimage.distortion;

import android.util.SparseIntArray;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;

/**
 * The face reshaping (deform) filter: it keeps the level chosen for each deform id (eyes, face,
 * nose, ...) for the effect engine that reshapes the face; on its own it draws the frame
 * unchanged.
 */
public class DistortionFilter extends GPUImageFilter {

    private final SparseIntArray deformLevels = new SparseIntArray();

    public void setDeformLevel(int deformId, int level) {
        synchronized (deformLevels) {
            deformLevels.put(deformId, level);
        }
    }
}
