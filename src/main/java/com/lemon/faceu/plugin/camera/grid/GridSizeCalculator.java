/*
 * Computes the pixel size of one clip's cell for the grid video composer. It branches on the
 * config's layout type and scales a 600-pixel base (960 on tablets) by the frame ratio or by the
 * clip's point span. When the compatibility config asks for it, it then rounds both sides down to
 * a multiple of 16.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.Point;
import android.graphics.PointF;

import com.lemon.faceu.common.compatibility.CompatConfig;

import java.util.List;

public class GridSizeCalculator {
    public static Point calculate(VideoComposeConfig cfg, int index, boolean isTablet) {
        // The clip is read before the layout switch, so index must be valid in every layout; a
        // layout type other than 1, 2 or 3 leaves p at (0, 0).
        VideoClip clip = cfg.getClips().get(index);
        Point p = new Point();
        switch (cfg.getLayoutType()) {
            case 1: {
                int maxSize = 600;
                int tw = cfg.getColumnCount();
                int th = cfg.getRowCount();
                // Uniform clips split a canvas whose longer side is maxSize across the grid:
                // frameRatio 0.75 on a phone gives a 450 by 600 canvas, and a 2 by 2 grid gives
                // 225 by 300 cells.
                if (clip.isUniform()) {
                    float frameRatio = cfg.getFrameRatio();
                    if (frameRatio >= 1) {
                        if (isTablet) {
                            maxSize = 960;
                        }
                        int composeWidth = maxSize;
                        int composeHeight = (int) (maxSize / frameRatio);
                        p = new Point(composeWidth / tw, composeHeight / th);
                    } else {
                        if (isTablet) {
                            maxSize = 960;
                        }
                        int composeHeight = maxSize;
                        int composeWidth = (int) (maxSize * frameRatio);
                        p = new Point(composeWidth / tw, composeHeight / th);
                    }
                } else {
                    // Non-uniform clips get the whole fixed 3:4 canvas, 450 by 600 on a phone, not
                    // divided by the column or row count.
                    float frameRatio = 0.75f;
                    if (isTablet) {
                        maxSize = 960;
                    }
                    int composeHeight = maxSize;
                    int composeWidth = (int) (maxSize * frameRatio);
                    p = new Point(composeWidth, composeHeight);
                }
                break;
            }
            case 2: {
                int maxSize = 600;
                if (index == 0) {
                    if (isTablet) {
                        maxSize = 960;
                    }
                    p = new Point(maxSize, maxSize);
                    break;
                }
                int length = isTablet ? 960 : maxSize;
                List<PointF> pix = clip.getPoints();
                float right = pix.get(1).x;
                float left = pix.get(0).x;
                // Later clips scale the base side by the x span of their first two points, so x
                // 0.5 and 0.75 on a phone give a 150 by 150 square; the clip needs at least two
                // points.
                length = (int) (length * (right - left));
                p = new Point(length, length);
                break;
            }

            case 3: {
                int maxSize = 600;
                if (isTablet)
                    maxSize = 960;
                p = new Point(maxSize, maxSize);
                break;
            }
        }
        if (CompatConfig.instance.isUseMultipleOf16()) {
            int multiple = 16;
            // Masking with ~15 clears the low four bits, so 225 becomes 224 and 300 becomes 288.
            p = new Point(p.x & ~(multiple - 1), p.y & ~(multiple - 1));
        }
        return p;
    }
}
