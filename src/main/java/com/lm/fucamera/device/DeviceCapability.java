package com.lm.fucamera.device;

/**
 * What the device's camera stack is trusted to do.
 */
public class DeviceCapability {

    /**
     * Whether the camera SurfaceTexture may be updated on the camera's own thread and EGL context.
     * It is not relied on: the preview texture is attached to the render thread's context instead,
     * which works on every device.
     */
    public static boolean supportsUpdateTexImage() {
        return false;
    }
}
