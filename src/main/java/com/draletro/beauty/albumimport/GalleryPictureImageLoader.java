/*
 * Decodes one image file into an ABGR pixel buffer for the GPU renderer and caches the result.
 * Width, height and rotation are read lazily on first request. decodeImage combines them to pick
 * output dimensions within its size limits, then decodes directly at that size.
 */
package com.draletro.beauty.albumimport;

import android.graphics.BitmapFactory;

import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.common.utils.ImageFormatUtils;
import com.lemon.faceu.plugin.camera.render.GpuImageRenderer;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lm.camerabase.utils.TJpegUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

//图片texture加载
public class GalleryPictureImageLoader {
    private static final String TAG = "GalleryPictureImageLoader";

    String filePath;
    int width;
    int height;

    /**
     * -100 marks the rotation as not yet read; getRotation fills it on the first call.
     */
    int rotation = -100;

    /**
     * Set only after a successful decode, so a failed decode is attempted again on the next call.
     */
    private GpuImageRenderer.FrameProvider.Frame cachedInfo;

    public GalleryPictureImageLoader(String filePath) {
        this.filePath = filePath;
    }

    public GpuImageRenderer.FrameProvider.Frame decodeImage() {
        if (cachedInfo != null) {
            return cachedInfo;
        }
        // load
        byte[] fileContent;
        try {
            fileContent = FileUtils.readBytes(filePath);
        } catch (IOException e) {
            Logger.e(TAG, "readFile error", e);
            return null;
        }
        // check
        int format = ImageFormatUtils.getImageFormat(fileContent);

        // Only format code 1 from ImageFormatUtils is accepted; any other code returns null.
        if (format != 1) {
            Logger.e(TAG, "not support format = " + format);
            return null;
        }
        // cal size
        int img_height = getHeight();
        int img_width = getWidth();

        int rotation = getRotation();

        GpuImageRenderer.FrameProvider.Frame info = new GpuImageRenderer.FrameProvider.Frame();
        if (rotation == 90 || rotation == 270) {
            info.width = img_height;
            info.height = img_width;
        } else {
            info.width = img_width;
            info.height = img_height;
        }

        // When the short side exceeds 1080, it becomes 1080 and the long side is scaled to keep
        // the ratio. Example: 4000x3000 becomes 1440x1080.
        if (Math.min(info.width, info.height) > 1080) {
            if (info.width > info.height) {
                info.width = (int) (1080f * info.width / info.height);
                info.height = 1080;
            } else {
                info.height = (int) (1080f * info.height / info.width);
                info.width = 1080;
            }
        }
        // A long side still over 3000 is halved once, and if it stays over 3000 the image is
        // rejected. Example: 1080x4000 skips the first step and halves to 540x2000, while
        // 1080x7000 halves to 540x3500 and returns null.
        if (Math.max(info.width, info.height) > 3000) {
            info.width /= 2;
            info.height /= 2;
        }
        if (Math.max(info.width, info.height) > 3000) {
            Logger.e(TAG, "not support w = %d and h = %d", img_width, img_height);
            return null;
        }
        // Four bytes per pixel. The decoder writes rotated pixels, at the chosen size, directly
        // into the backing array.
        ByteBuffer buffer = ByteBuffer.allocate(info.width * info.height * 4);
        TJpegUtils.decodeToAbgr(fileContent, buffer.array(), rotation, info.width, info.height);
        info.pixels = buffer;
        info.rotation = rotation;

        cachedInfo = info;

        return info;
    }

    public int getRotation() {
        if (rotation == -100) {
            rotation = StringUtils.getImageRotation(filePath);
        }
        return rotation;
    }

    /**
     * width and height start at 0 and are filled together by one bounds-only decode, which reads
     * the header without allocating pixels.
     */
    public int getHeight() {
        if (height == 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            width = opts.outWidth;
            height = opts.outHeight;
        }
        return height;
    }

    public int getWidth() {
        if (width == 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            width = opts.outWidth;
            height = opts.outHeight;
        }
        return width;
    }
}
