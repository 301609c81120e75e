package com.lemon.faceu.common.ffmpeg;

import android.graphics.Bitmap;

/**
 * Makes a looping GIF of a recorded clip, at normal or quick speed, with an image (the text or
 * watermark layer) over every frame.
 */
public class GifEncoder extends FFmpegJob {

    private final String videoPath;
    private final String gifPath;
    private final boolean normalSpeed;

    public GifEncoder(String videoPath, Bitmap overlay, String gifPath, boolean normalSpeed) {
        super(overlay, gifPath);
        this.videoPath = videoPath;
        this.gifPath = gifPath;
        this.normalSpeed = normalSpeed;
    }

    @Override
    String[] buildCommand(String overlayPath) {
        return FFmpegCommands.gifCommand(videoPath, overlayPath, gifPath, normalSpeed);
    }
}
