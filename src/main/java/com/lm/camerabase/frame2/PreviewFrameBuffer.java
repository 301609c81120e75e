/*
 * Holds the latest camera preview frame as NV21 bytes, fitted to the target size that
 * FrameInfoManager reports for the camera and optionally cut to a normalized crop region.
 * updateFrame takes the write lock, refreshes mirroring, rotation, format and target size, then
 * copies or clips the data into a reused ByteBuffer and records the pixel crop rectangle. Readers
 * get the frame through lockFrame, which must be paired with unlockFrame. The static scaleFrame
 * and copyFrame work on Frame objects and take no lock.
 */
package com.lm.camerabase.frame2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.FrameInfoManager;
import com.lm.camerabase.utils.JniYuvEntry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PreviewFrameBuffer implements FrameBuffer
{
    /**
     * Largest difference between two width/height ratios that still counts as equal, letting the
     * frame be copied or clipped without recentering.
     */
    private static final float ASPECT_TOLERANCE = 0.0001f;

    private ByteBuffer buffer = null;
    private Camera camera = null;

    private boolean mirrored = false;

    private int rotation = -1;
    private int format = NO_FORMAT;
    private int mWidth = -1;
    private int mHeight = -1;
    private ReentrantReadWriteLock lock = null;
    /**
     * Checked at the start of updateFrame, which skips the update while this is true; clearStatus
     * resets it.
     */
    public volatile boolean dirty = false;

    /**
     * Pixel rectangle of the stored frame within the source, rewritten by each successful
     * updateFrame, with x and y swapped at 90 or 270 degrees.
     */
    private Rect cropRect = new Rect();

    public PreviewFrameBuffer()
    {
        lock = new ReentrantReadWriteLock();
    }

    @Override
    public Frame lockFrame()
    {
        // The read lock is taken before the null check, so it is held even when null is returned,
        // and every call needs a matching unlockFrame.
        lock.readLock().lock();
        if (buffer == null)
        {
            return null;
        }

        // Each call returns a new Frame, but its buffer is the shared field, so its contents can
        // change once unlockFrame lets updateFrame write again.
        Frame frame = new Frame();
        frame.buffer = buffer;
        frame.format = format;
        frame.mirrored = mirrored;
        frame.rotation = rotation;
        frame.width = mWidth;
        frame.height = mHeight;
        return frame;
    }

    @Override
    public void unlockFrame()
    {
        lock.readLock().unlock();
    }

    public void clear()
    {
        // Waits for every holder of the read lock to unlock before dropping the buffer.
        lock.writeLock().lock();
        buffer = null;
        clearStatus();
        lock.writeLock().unlock();
    }

    @Override
    public boolean isValid()
    {
        // Only YV12 and NV21 count as valid, so NO_FORMAT before the first update reports false.
        if (format == ImageFormat.YV12 || format == ImageFormat.NV21)
        {
            return buffer != null && camera != null && mWidth > 0 && mHeight > 0;
        }
        return false;
    }

    @Override
    public boolean isMirrored()
    {
        return false;
    }

    @Override
    public void setDirty(boolean dirty)
    {
        ;
    }

    /**
     * @param crop normalized crop rectangle, or null for the full frame
     * @return whether the frame was updated
     */
    public boolean updateFrame(Camera camera, byte[] frame, int width, int height, RectF crop)
    {
        // Rejected input leaves the previous frame and crop rectangle unchanged.
        if (camera == null || frame == null || frame.length <= 0 || width <= 0 || height <= 0)
        {
            return false;
        }
        if (dirty == true)
        {
            return false;
        }

        lock.writeLock().lock();

        FrameInfoManager info = FrameInfoManager.getInstance();
        // Mirroring is looked up only when the camera object changes, while rotation, format and
        // size are refreshed on every frame.
        if (this.camera != camera)
        {
            this.camera = camera;
            this.mirrored = info.isObjectMirror(camera);
        }

        // A -1 from the per-camera lookup falls back to the global value, and width and height
        // below follow the same rule.
        rotation = info.getObjectRotation(camera);
        if (rotation == -1)
        {
            rotation = info.getRotation();
        }

        format = info.getObjectFormat(camera);
        CameraSettings.Dimension size = info.getObjectSize(camera);
        mWidth = size.width;
        if (mWidth == -1)
        {
            mWidth = info.getWidth();
        }
        mHeight = size.height;
        if (mHeight == -1)
        {
            mHeight = info.getHeight();
        }

        if (crop == null)
        {
            crop = new RectF(0, 0, 1, 1);
        }

        int newWidth = width;
        int newHeight = height;
        // For 90 or 270 degrees, the normalized crop is remapped and the frame dimensions swapped
        // before comparing aspects. At 270, crop (l,t,r,b) becomes (1-b,l,1-t,r), at 90
        // (t,1-r,b,1-l).
        if (rotation % 180 != 0)
        {
            // Reached only when rotation is not a multiple of 180: 270 takes this branch and 90
            // the other. At 90, crop (0.1, 0.2, 0.5, 0.6) becomes (0.2, 0.5, 0.6, 0.9).
            if (rotation % 270 == 0)
            {
                crop = new RectF(1.0f - crop.bottom, crop.left, 1.0f - crop.top, crop.right);
            }
            else
            {
                crop = new RectF(crop.top, 1.0f - crop.right, crop.bottom, 1.0f - crop.left);
            }
            newWidth = height;
            newHeight = width;
        }

        float targetFrameRatio = (float) mWidth / mHeight;
        float previewFrameRatio = (float) newWidth / newHeight;
        int previewWidth = mWidth;
        int previewHeight = mHeight;

        int wp = 0;
        int hp = 0;
        newWidth = 0;
        newHeight = 0;

        // With matching aspects, the frame is either copied whole or clipped at the crop position
        // in target coordinates.
        if (Math.abs(targetFrameRatio - previewFrameRatio) < ASPECT_TOLERANCE)
        {
            if (isFullRect(crop))
            {
                newWidth = previewWidth;
                newHeight = previewHeight;
                // The buffer is reallocated only when the byte count changes, so frames of the
                // same size reuse one array.
                if (buffer == null || buffer.capacity() != frame.length)
                {
                    buffer = ByteBuffer.allocate(frame.length).order(ByteOrder.nativeOrder());
                }
                ((Buffer) buffer).position(0);
                buffer.put(frame);
            }
            else
            {
                // For example, mWidth 1280 with crop width 0.31 gives 396, which is rounded down
                // to 392.
                newWidth = alignTo8((int) (mWidth * crop.width()));
                newHeight = alignTo8((int) (mHeight * crop.height()));
                wp = (int) (mWidth * crop.left);
                hp = (int) (mHeight * crop.top);
                // NV21 holds a full-size Y plane followed by an interleaved VU plane of half that
                // size, hence width * height * 3 / 2.
                int length = newWidth * newHeight * 3 / 2;
                if (buffer == null || buffer.capacity() != length)
                {
                    buffer = ByteBuffer.allocate(length).order(ByteOrder.nativeOrder());
                }
                JniYuvEntry.clipNv21(frame, previewWidth, previewHeight, buffer.array(), wp, hp, newWidth, newHeight);
            }
        }
        else
        {
            int widthTmp = previewWidth;
            int heightTmp = previewHeight;
            int xOffset = 0;
            int yOffset = 0;
            // When aspects differ, the largest centered region of the target size with the frame's
            // aspect is found first, then the crop is applied inside it. For example, target
            // 1280x720 and frame 640x480 give widthTmp 960 and xOffset 160, so a full crop yields
            // a 960x720 clip starting at x 160.
            if (targetFrameRatio > previewFrameRatio)
            {
                widthTmp = (int) (previewHeight * previewFrameRatio);
                xOffset = (mWidth - widthTmp) / 2;
            }
            else
            {
                heightTmp = (int) (previewWidth / previewFrameRatio);
                yOffset = (mHeight - heightTmp) / 2;
            }

            newWidth = alignTo8((int) (widthTmp * crop.width()));
            newHeight = alignTo8((int) (heightTmp * crop.height()));
            int _x = (int) (widthTmp * crop.left) + xOffset;
            int _y = (int) (heightTmp * crop.top) + yOffset;

            int length = newWidth * newHeight * 3 / 2;
            if (buffer == null || buffer.capacity() != length)
            {
                buffer = ByteBuffer.allocate(length).order(ByteOrder.nativeOrder());
            }

            JniYuvEntry.clipNv21(frame, previewWidth, previewHeight, buffer.array(), _x, _y, newWidth, newHeight);
            wp = _x;
            hp = _y;
        }

        ((Buffer) buffer).position(0);
        // From here on, mWidth and mHeight describe the stored buffer, not the target size; the
        // next updateFrame reloads them from FrameInfoManager first.
        mWidth = newWidth;
        mHeight = newHeight;

        cropRect.set(wp, hp, wp + newWidth, hp + newHeight);

        if (rotation % 180 != 0)
        {
            // At 90 and 270 degrees the rectangle is transposed, swapping x with y and width with
            // height.
            cropRect.set(hp, wp, hp + newHeight, wp + newWidth);
        }

        lock.writeLock().unlock();

        return true;
    }

    /**
     * Returns the live Rect, which the next updateFrame overwrites in place.
     */
    public Rect getCropRect()
    {
        return cropRect;
    }

    /**
     * Trims pf to the aspect of newWidth x newHeight without scaling: the longer side is
     * shortened, both sides are rounded down to a multiple of 8, and JniYuvEntry crops the data
     * into a buffer that is reused when its capacity fits. For example, 1280x720 with a 1:1 target
     * becomes 720x720; when the ratios already match, pf keeps its size.
     */
    public static void scaleFrame(Frame pf, int newWidth, int newHeight)
    {
        int previewWidth = pf.width;
        int previewHeight = pf.height;

        float targetFrameRatio = (float) previewWidth / previewHeight;

        float previewFrameRatio = (float) newWidth / newHeight;

        byte[] dst = pf.buffer.array();

        if (Math.abs(targetFrameRatio - previewFrameRatio) < ASPECT_TOLERANCE)
        {
            if (pf.buffer == null || pf.buffer.capacity() != dst.length)
            {
                pf.buffer = ByteBuffer.allocate(dst.length).order(ByteOrder.nativeOrder());
            }
            ((Buffer) pf.buffer).position(0);
            pf.buffer.put(dst);
        }
        else
        {
            if (targetFrameRatio > previewFrameRatio)
            {
                previewWidth = (int) (previewHeight * previewFrameRatio);
            }
            else
            {
                previewHeight = (int) (previewWidth / previewFrameRatio);
            }

            if (previewWidth % 8 != 0)
            {
                previewWidth = previewWidth / 8 * 8;
            }

            if (previewHeight % 8 != 0)
            {
                previewHeight = previewHeight / 8 * 8;
            }

            int length = previewWidth * previewHeight * 3 / 2;
            if (pf.buffer == null || pf.buffer.capacity() != length)
            {
                pf.buffer = ByteBuffer.allocate(length).order(ByteOrder.nativeOrder());
            }

            JniYuvEntry.cropNv21(dst, pf.width, pf.height, pf.buffer.array(), previewWidth, previewHeight);
        }

        pf.width = previewWidth;
        pf.height = previewHeight;
        ((Buffer) pf.buffer).position(0);
    }

    /**
     * Resets the dirty flag.
     */
    public void clearStatus()
    {
        dirty = false;
    }

    /**
     * Deep-copies src into a new heap buffer of the same capacity; the source is rewound first and
     * left at its limit, and the copy is flipped to read from 0 to the bytes copied.
     */
    public static Frame copyFrame(Frame src)
    {
        if (src == null)
        {
            return null;
        }
        Frame dst = new Frame();
        dst.buffer = ByteBuffer.allocate(src.buffer.capacity());
        ((Buffer) src.buffer).rewind();
        dst.buffer.put(src.buffer);
        ((Buffer) dst.buffer).flip();
        dst.format = src.format;
        dst.mirrored = src.mirrored;
        dst.rotation = src.rotation;
        dst.width = src.width;
        dst.height = src.height;
        return dst;
    }

    private boolean isFullRect(RectF rect)
    {
        // The comparison is exact, so only a rect of exactly 0, 0, 1, 1, like the default for a
        // null crop, takes the plain copy path.
        return rect.left == 0 && rect.top == 0 && rect.right == 1 && rect.bottom == 1;
    }

    /**
     * Rounds a non-negative value down to a multiple of 8, for example 37 to 32.
     */
    private int alignTo8(int value)
    {
        if (value % 8 != 0)
        {
            return value - value % 8;
        }
        return value;
    }
}
