package com.lm.fucamera.capture;

import com.lm.camerabase.config.CameraConfig;

/**
 * What a capture in the GL pipeline does besides drawing the frame: beautify detected faces, read
 * the picture back to memory, and record audio; and the camera config of the preview it comes
 * from.
 */
public class CaptureConfig {
    public boolean faceDetect;
    public boolean readbackEnabled;
    public boolean recordAudio;
    public CameraConfig previewConfig;
}
