package com.lemon.faceu.common.ffmpeg;

import android.graphics.Bitmap;

import com.lemon.faceu.common.fufilter.WaterMarkFilter;

/**
 * Re-encodes a recorded video with FFmpeg: the decoration image over the frames, the watermark,
 * the chosen music (mixed in, or alone when the original sound is muted) and the capture rotation.
 */
public class FFmpegRecorder extends FFmpegJob {

    private final String sourcePath;
    private final String outputPath;
    private final String musicPath;
    private final boolean mute;
    private final boolean fullQuality;
    private final String watermarkKey;
    private final int direction;
    private final int degrees;

    /**
     * @param fullQuality true for the album copy, false for a copy made to be uploaded
     * @param watermarkKey the watermark setting (see WaterMarkFilter), null for none
     * @param direction the phone direction in quarter turns
     * @param degrees the capture rotation
     */
    public FFmpegRecorder(String sourcePath, String outputPath, Bitmap bitmap, String musicPath, boolean mute,
                          boolean fullQuality, String watermarkKey, int direction, int degrees) {
        super(bitmap, outputPath);
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.musicPath = musicPath;
        this.mute = mute;
        this.fullQuality = fullQuality;
        this.watermarkKey = watermarkKey;
        this.direction = direction;
        this.degrees = degrees;
    }

    @Override
    String[] buildCommand(String overlayPath) {
        String markText = new WaterMarkFilter(watermarkKey, direction).markText();
        return FFmpegCommands.encodeCommand(sourcePath, overlayPath, musicPath, mute, fullQuality,
                markText, direction, degrees, outputPath);
    }
}
