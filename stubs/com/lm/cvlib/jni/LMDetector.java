// Stand-in for the JNI binding of the native face/hand/segmentation detector (the "smash" CV SDK
// library), which is not here. No instance can be created: createInstance reports failure and
// leaves the handle 0, and every detect call returns NOT_AVAILABLE without filling the result.
package com.lm.cvlib.jni;

import android.graphics.Bitmap;

import com.lm.cvlib.common.TTDetectResult;

import java.nio.ByteBuffer;

/**
 * The native detector: instances by handle, abilities (models) added per instance, detection on
 * image bytes, buffers or bitmaps.
 */
public class LMDetector {

    /** Result code of every call that needs the native library. */
    public static final int NOT_AVAILABLE = -1;

    public int createInstance(long[] handle, boolean videoMode) {
        return NOT_AVAILABLE;
    }

    public void destroyInstance(long handle) {
    }

    public void destroyLMResult(long resultHandle) {
    }

    public void destroyFaceFittingResult(long resultHandle) {
    }

    public int addDetection(long handle, int ability, LMSetupParam param) {
        return NOT_AVAILABLE;
    }

    public int removeDetection(long handle, int ability) {
        return NOT_AVAILABLE;
    }

    public void setAbility(long handle, int abilities) {
    }

    public void setTrackingConfig(long handle, int[] tracks) {
    }

    public int doDetectWithByte(TTDetectResult result, long handle, byte[] data, int format,
                                int width, int height, int rotation, long timestamp) {
        return NOT_AVAILABLE;
    }

    public int doDetectWithBuffer(TTDetectResult result, long handle, ByteBuffer data, int format,
                                  int width, int height, int rotation, long timestamp) {
        return NOT_AVAILABLE;
    }

    public int doDetectWithBitmap(TTDetectResult result, long handle, Bitmap bitmap, int rotation, long timestamp) {
        return NOT_AVAILABLE;
    }

    public void updateSlamLocation(float x, float y) {
    }

    public void setParamDynamic(long handle, int key, float value) {
    }

    public void resize(long handle, int ability, int width, int height) {
    }

    public void setModelPath(int model, String path) {
    }
}
