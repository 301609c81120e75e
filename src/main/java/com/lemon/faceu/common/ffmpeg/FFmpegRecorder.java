package com.lemon.faceu.common.ffmpeg;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.fufilter.WaterMarkFilter;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.openglfilter.audio.AudioFileExtractor;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.IOException;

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
        // a clip without sound has none to mix the music with: the music alone is its sound
        boolean noClipSound = mute || (!StringUtils.isEmpty(musicPath) && !hasSound());
        return FFmpegCommands.encodeCommand(sourcePath, overlayPath, musicFile(), noClipSound, fullQuality,
                markText, direction, degrees, outputPath);
    }

    /**
     * Whether the clip holds a sound track, as the device's media reader tells.
     */
    private boolean hasSound() {
        return "yes".equals(DisplayUtils.getVideoMetadata(sourcePath, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }

    /**
     * The music as a file ffmpeg reads: a built-in song ("assets://name") is copied out of the APK.
     */
    private String musicFile() {
        if (musicPath == null || !musicPath.startsWith("assets://")) {
            return musicPath;
        }
        try {
            return AudioFileExtractor.AudioDecodeTask.resolveAssetPath(AppEnvironment.getInstance().getContext(), musicPath);
        } catch (IOException e) {
            Logger.e(TAG, "built-in song not copied", e);
            return musicPath;
        }
    }
}
