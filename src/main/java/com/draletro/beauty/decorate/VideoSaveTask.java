/*
 * Saves a source video into a given file and reports the outcome through a
 * RecordController.Callback. VideoSaveTaskBuilder collects the options, and saveTo picks the
 * route. That route is an FFmpegRecorder when the compatibility flag asks for FFmpeg, otherwise a
 * VideoRecorder. For an album save with nothing to draw or mix in, a background copy or
 * FFmpegCommands rotation is used instead. The stored watermark key reaches the recorder only when
 * saveToAlbum is false. Every route ends in listener.onSuccess with a path or in
 * listener.onFailed.
 */
package com.draletro.beauty.decorate;

import android.graphics.Bitmap;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.ffmpeg.FFmpegCommands;
import com.lemon.faceu.common.ffmpeg.FFmpegRecorder;
import com.lemon.faceu.common.fufilter.WaterMarkFilter;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.openglfilter.audio.RecordController;
import com.lemon.faceu.openglfilter.audio.VideoRecorder;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class VideoSaveTask {
    private boolean keepAudio;
    private int watermarkType;
    private boolean saveToAlbum;
    private String sourcePath;
    private Bitmap bitmap;
    private String title;
    private RecordController.Callback listener;
    /**
     * Zero means the skip-encode route copies the file unchanged; any other value sends it through
     * FFmpegCommands.rotateVideo and is also handed to the recorders.
     */
    private int duration;

    public VideoSaveTask(String sourcePath, boolean keepAudio, int watermarkType,
                         boolean saveToAlbum, Bitmap bitmap, String title, int duration,
                         RecordController.Callback listener) {
        this.sourcePath = sourcePath;
        this.keepAudio = keepAudio;
        this.watermarkType = watermarkType;
        this.saveToAlbum = saveToAlbum;
        this.bitmap = bitmap;
        this.title = title;
        this.duration = duration;
        this.listener = listener;
    }

    /**
     * Exactly one route runs per call. Either a recorder is created and started, or, only on the
     * skip-encode route, saveInBackground runs and recorder stays null.
     */
    void saveTo(File file) {
        // The stored watermark key, read under preference key 20080, falls back to "default" when
        // nothing is stored.
        String waterMarkKey = AppEnvironment.getInstance().getStorage().getPreferences().getString(20080, "default");
        RecordController recorder = null;
        if (CompatConfig.recordCompat.useFfmpeg) {
            // Album saves pass a null watermark key, so only non-album saves carry the stored key
            // into FFmpegRecorder.
            if (saveToAlbum) {
                recorder = new FFmpegRecorder(sourcePath, file.getAbsolutePath(), bitmap, title, keepAudio, false, null, watermarkType, duration);
            } else {
                recorder = new FFmpegRecorder(sourcePath, file.getAbsolutePath(), bitmap, title, keepAudio, false, waterMarkKey, watermarkType, duration);
            }
        } else {
            WaterMarkFilter filter = null;
            // The filter is built here but is only handed to the recorder on the non-album branch
            // below.
            if (waterMarkKey != null) {
                filter = new WaterMarkFilter(waterMarkKey, watermarkType);
            }
            if (saveToAlbum) {
                // Skipping the encoder is only possible when there is no bitmap, no title and no
                // audio to keep. Otherwise the recorder re-encodes with a null filter.
                if (canSkipEncode(bitmap)) {
                    saveInBackground(file.getAbsolutePath());
                } else {
                    recorder = new VideoRecorder(sourcePath, bitmap, title, file.getAbsolutePath(), keepAudio, false, null, duration);
                }
            } else {
                recorder = new VideoRecorder(sourcePath, bitmap, title, file.getAbsolutePath(), keepAudio, false, filter, duration);
            }
        }

        // Null here means the background route was taken, and its result reaches the listener from
        // saveInBackground instead.
        if (recorder != null) {
            recorder.setCallback(listener);
            recorder.start();
        }
    }

    /**
     * When this holds, the output can be produced by copying or rotating the source file rather
     * than by running a recorder.
     */
    private boolean canSkipEncode(Bitmap bitmap) {
        // 确保不需要画面添加文字、水印和声音才能走这个逻辑
        return saveToAlbum && bitmap == null && StringUtils.isEmpty(title) && !keepAudio;
    }

    /**
     * An empty sourcePath fails at once on the caller's thread. Otherwise the work runs as an
     * IO-priority TaskExecutor task.
     */
    private void saveInBackground(final String outputPath) {
        if (StringUtils.isEmpty(sourcePath)) {
            listener.onFailed();
        } else {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // For example, duration 0 makes a plain copy, while duration 5000 goes to
                    // compressVideo, which reports through its own callback.
                    if (duration != 0) {
                        compressVideo(outputPath, duration);
                    } else {
                        String path = copySourceTo(outputPath);
                        if (StringUtils.isEmpty(path)) {
                            listener.onFailed();
                        } else {
                            listener.onSuccess(path);
                        }
                    }
                }
            }, "automatic save video", ThreadPriority.IO);
        }
    }

    /**
     * Rotates the source into outputPath through the FFmpegCommands singleton. If that fails, it
     * falls back to a plain copy, so the listener only sees onFailed when both steps fail.
     */
    void compressVideo(final String outputPath, int duration) {
        FFmpegCommands.Callback callback = new FFmpegCommands.Callback() {
            @Override
            public void onSuccess() {
                listener.onSuccess(outputPath);
            }

            @Override
            public void onFailed() {
                // The copy overwrites the same outputPath that the rotation targeted.
                String path = copySourceTo(outputPath);
                if (StringUtils.isEmpty(path)) {
                    listener.onFailed();
                } else {
                    listener.onSuccess(outputPath);
                }
            }
        };

        FFmpegCommands cmds = FFmpegCommands.getInstance();
        cmds.rotateVideo(sourcePath, outputPath, duration, callback);
    }

    /**
     * Returns fileName after a successful copy, and null when fileName is null or copying throws
     * IOException. Callers treat a null or empty result as failure.
     */
    String copySourceTo(String fileName) {
        if (fileName == null) {
            return null;
        }

        try {
            FileUtils.copyFile(new File(sourcePath), new File(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return fileName;
    }

    /**
     * Unset options keep Java defaults: keepAudio and saveToAlbum false, watermarkType and
     * duration 0. Source path, bitmap, title and listener are fixed at construction.
     */
    public static class VideoSaveTaskBuilder {
        private boolean keepAudio;
        private String sourcePath;
        private Bitmap bitmap;
        private String title;
        private RecordController.Callback listener;
        private int watermarkType;
        private boolean saveToAlbum;
        private int duration;

        public VideoSaveTaskBuilder(String sourcePath, Bitmap bitmap, String title, RecordController.Callback listener) {
            this.sourcePath = sourcePath;
            this.bitmap = bitmap;
            this.title = title;
            this.listener = listener;
        }

        public VideoSaveTaskBuilder setKeepAudio(boolean value) {
            this.keepAudio = value;
            return this;
        }

        public VideoSaveTaskBuilder setWatermarkType(int watermarkType) {
            this.watermarkType = watermarkType;
            return this;
        }

        public VideoSaveTaskBuilder setSaveToAlbum(boolean value) {
            this.saveToAlbum = value;
            return this;
        }

        public VideoSaveTaskBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public VideoSaveTask build() {
            return new VideoSaveTask(sourcePath, keepAudio, watermarkType, saveToAlbum, bitmap, title, duration, listener);
        }
    }
}
