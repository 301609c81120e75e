package com.lemon.faceu.openglfilter.audio;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Writes a recorded video again without FFmpeg, with the framework's extractor and muxer: the
 * video track as it is, marked with the capture rotation, and as sound the chosen music, else the
 * original sound unless muted. The decoration image and the filter (watermark) are drawn on the
 * frames by the GL renderer, which this copy does not run; they are kept for it.
 */
public class VideoRecorder implements RecordController {

    static final String TAG = "VideoRecorder";
    private static final int BUFFER_SIZE = 1024 * 1024;

    private final String sourcePath;
    private final Bitmap bitmap;
    private final String musicPath;
    private final String outputPath;
    private final boolean mute;
    private final boolean fullQuality;
    private final GPUImageFilter filter;
    private final int degrees;
    private volatile boolean stopped;
    private Callback callback;

    public VideoRecorder(String sourcePath, Bitmap bitmap, String musicPath, String outputPath, boolean mute,
                         boolean fullQuality, GPUImageFilter filter, int degrees) {
        this.sourcePath = sourcePath;
        this.bitmap = bitmap;
        this.musicPath = musicPath;
        this.outputPath = outputPath;
        this.mute = mute;
        this.fullQuality = fullQuality;
        this.filter = filter;
        this.degrees = degrees;
    }

    @Override
    public void start() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = remux();
                } catch (Exception e) {
                    Logger.e(TAG, "write video failed", e);
                    success = false;
                }
                if (!success) {
                    // a half-written file is no video
                    new File(outputPath).delete();
                }
                Callback target = callback;
                if (stopped || target == null) {
                    return;
                }
                if (success) {
                    target.onSuccess(outputPath);
                } else {
                    target.onFailed();
                }
            }
        }, "video recorder", ThreadPriority.IO);
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private boolean remux() throws Exception {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor sound = null;
        MediaMuxer muxer = null;
        try {
            video.setDataSource(sourcePath);
            int videoTrack = findTrack(video, "video/");
            if (videoTrack < 0) {
                return false;
            }
            int soundTrack = -1;
            if (!StringUtils.isEmpty(musicPath) || !mute) {
                sound = new MediaExtractor();
                sound.setDataSource(StringUtils.isEmpty(musicPath) ? sourcePath : musicPath);
                soundTrack = findTrack(sound, "audio/");
            }

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (degrees == 90 || degrees == 180 || degrees == 270) {
                muxer.setOrientationHint(degrees);
            }
            video.selectTrack(videoTrack);
            int videoOut = muxer.addTrack(video.getTrackFormat(videoTrack));
            int soundOut = -1;
            if (soundTrack >= 0) {
                sound.selectTrack(soundTrack);
                soundOut = muxer.addTrack(sound.getTrackFormat(soundTrack));
            }
            muxer.start();
            long end = copySamples(video, muxer, videoOut, Long.MAX_VALUE);
            if (soundOut >= 0) {
                copySamples(sound, muxer, soundOut, end);
            }
            muxer.stop();
            return !stopped;
        } finally {
            video.release();
            if (sound != null) {
                sound.release();
            }
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /**
     * Copies the selected track's samples up to {@code endUs}; returns the last sample time.
     */
    private long copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, long endUs) {
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = 0;
        while (!stopped) {
            int size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            if (size < 0 || time > endUs) {
                break;
            }
            info.set(0, size, time, extractor.getSampleFlags());
            muxer.writeSampleData(track, buffer, info);
            last = time;
            extractor.advance();
        }
        return last;
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
