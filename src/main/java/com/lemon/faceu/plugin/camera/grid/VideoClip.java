package com.lemon.faceu.plugin.camera.grid;

import android.graphics.PointF;

import java.util.List;

/**
 * One clip's place in a composed grid video: its corner points in normalised frame coordinates
 * (top-left first, then bottom-right), and whether it has the grid cell's shape.
 */
public class VideoClip {

    private final List<PointF> points;
    private final boolean uniform;

    public VideoClip(List<PointF> points, boolean uniform) {
        this.points = points;
        this.uniform = uniform;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public boolean isUniform() {
        return uniform;
    }
}
