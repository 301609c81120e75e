/*
 * When enabled, extends the picture area on all sides by margins looked up per image resolution.
 */
package com.lemon.faceu.plugin.camera.resize;

import android.graphics.Point;

import com.lemon.faceu.common.compatibility.CompatConfig;

import java.util.Map;

/**
 * Desc:   高清图优化，按图片分辨率查表，对图片区域向四周进行扩展
 */

public class HdPicResizer extends DefaultPicResizer {

    private final boolean hdEnabled;

    public HdPicResizer(boolean hdEnabled) {
        this.hdEnabled = hdEnabled;
    }

    @Override
    public int[] getTextureIds(ProcessParams param) {
        if(hdEnabled) {
            Map<String, Point> info = CompatConfig.cameraCompat.getHdPicResizeInfo();
            if(info != null){
                // Keys have the form "<width>x<height>". For a 1280x720 image with p = (16, 8),
                // the result is {-16, -8, 1312, 736}.
                Point p = info.get(param.imageWidth + "x" + param.imageHeight);
                if (p != null) {
                    // 左、上各扩展 p.x、p.y，宽高相应增加两倍
                    return new int[] {-p.x, -p.y, param.imageWidth + p.x*2, param.imageHeight + p.y*2};
                }
            }
        }
        // When resizing is disabled, the table is missing or the size has no entry, this falls
        // back to the same null as DefaultPicResizer.
        return null;
    }
}
