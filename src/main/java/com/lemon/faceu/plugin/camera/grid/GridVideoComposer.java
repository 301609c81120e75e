/*
 * Builds one grid or picture-in-picture video from several input files by choosing an output size
 * and handing the inputs to FFmpegComposer. The constructor reserves an .mp4 path in the volatile
 * cache and stores the config, inputs and callback. start runs composeVideos, which picks a layout
 * branch and passes ffmpegCallback, and that callback reports the reserved path or a failure to
 * the ComposeCallback. mStartTime is set just before each compose call so the success log can show
 * the elapsed time.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.ffmpeg.FFmpegComposer;
import com.lemon.faceu.common.ffmpeg.FFmpegExecutor;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.List;

public class GridVideoComposer {
    static final String TAG = "GridVideoComposer";
    List<String> inputPaths;
    String outputPath;
    List<VideoClip> clips;
    VideoComposeConfig config;
    /**
     * Final output size chosen by composeVideos; after the compose call it is only logged.
     */
    int outputWidth, outputHeight;

    public GridVideoComposer(VideoComposeConfig cfg, List<String> inputPaths, ComposeCallback cb) {
        this.config = cfg;
        this.inputPaths = inputPaths;
        clips = config.getClips();
        this.callback = cb;
        this.outputPath = FileUtils.createFileWithSuffix(AppConstants.VOLATILE_CACHE_DIR, ".mp4").getAbsolutePath();
    }

    long mStartTime;

    FFmpegExecutor.FFmpegCallback ffmpegCallback = new FFmpegExecutor.FFmpegCallback() {
        @Override
        public void onResult(String path, boolean success) {
            if (success) {
                Logger.i(TAG, "compose waste time:" + (System.currentTimeMillis() - mStartTime));
                callback.onComposeSuccess(outputPath);
            } else {
                Logger.i(TAG, "compose failed");
                callback.onComposeFailed();
            }
        }
    };

    ComposeCallback callback;

    void start() {
        composeVideos();
    }

    void composeVideos() {
        // This loop only logs each input's size; nothing it reads is kept.
        for (String path : inputPaths) {
            Point p = getVideoSize(path);
            Logger.i(TAG, "output width:%d, output height:%d", p.x, p.y);
        }
        int tw = config.getColumnCount();
        int th = config.getRowCount();
        // A 1 by 1 grid skips the size calculator and keeps the first input's own dimensions.
        boolean notMix = (tw == 1) & (th == 1);
        if (notMix) {
            mStartTime = System.currentTimeMillis();
            Point p = getVideoSize(inputPaths.get(0));
            outputWidth = p.x;
            outputHeight = p.y;
            FFmpegComposer.composeGrid(tw, th, inputPaths, outputWidth, outputHeight, false, true, outputPath, ffmpegCallback);
            Logger.i(TAG, "final output width:%d, final output height:%d", outputWidth, outputHeight);
        } else{
            mStartTime = System.currentTimeMillis();
            Point point = GridSizeCalculator.calculate(config, 0, DisplayUtils.isLargeScreen(AppEnvironment.getInstance().getContext()));
            switch (config.getLayoutType()) {
                case 1: {
                    VideoClip clip = clips.get(0);
                    if (clip.isUniform()) {
                        outputWidth = point.x * tw;
                        outputHeight = point.y * th;
                    } else {
                        // Non-uniform layouts get a square: the calculator gives 450 by 600 on a
                        // phone, so 1 column by 2 rows yields 450 by 450, and 2 columns by 1 row
                        // yields 600 by 600.
                        outputWidth = th > tw ? point.x : point.y;
                        outputHeight = th > tw ? point.x : point.y;
                    }
                    FFmpegComposer.composeGrid(tw, th, inputPaths, outputWidth, outputHeight, !clip.isUniform(), config.isFillMode(), outputPath, ffmpegCallback);
                    break;
                }

                case 2: {
                    outputWidth = point.x;
                    outputHeight = point.y;
                    // Layout 2 needs at least two clips and two inputs. On a 600 background the
                    // gap is round(3.0) = 3. A second clip with points at x 0.5 and 0.75 gives an
                    // overlay width of round(600 * 0.25) = 150, a calculator side of 150 and a
                    // margin of 75 - 3 = 72, before any 16-multiple rounding.
                    int overlayGap = Math.round(outputWidth * 0.005f);
                    int overlayWidth = Math.round(outputWidth * (1 - clips.get(1).getPoints().get(1).x));
                    Point pip = GridSizeCalculator.calculate(config, 1, DisplayUtils.isLargeScreen(AppEnvironment.getInstance().getContext()));
                    int overlayMargin = pip.x / 2 - overlayGap;
                    FFmpegComposer.composeOverlay(inputPaths.get(0), inputPaths.get(1), overlayWidth, overlayWidth, overlayMargin, 0, 0, overlayGap, -1, outputPath, ffmpegCallback);
                    break;
                }

                case 3: {
                    outputWidth = point.x;
                    outputHeight = point.y;
                    String first = inputPaths.get(0);
                    String second = inputPaths.get(1);
                    String third = inputPaths.get(2);
                    // Needs four inputs, passed in the order second, fourth, first, third, with
                    // only the square side given as a size.
                    FFmpegComposer.composeQuad(second, inputPaths.get(3), first, third, outputPath, outputWidth, ffmpegCallback);
                    break;
                }
            }
            Logger.i(TAG, "final output width:%d, final output height:%d", outputWidth, outputHeight);
        }
    }


    /**
     * Reads the width and height from the file's metadata; if setting the source or reading fails,
     * the exception is only logged and the point stays (0, 0). The retriever is released in every
     * case.
     */
    public Point getVideoSize(String uri) {
        Point size = new Point();
        MediaMetadataRetriever m_media_info = new MediaMetadataRetriever();
        try {
            m_media_info.setDataSource(uri);

            String mWidth = m_media_info.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String mHeight = m_media_info.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            size.x = StringUtils.parseInt(mWidth);
            size.y = StringUtils.parseInt(mHeight);
        } catch (Exception e) {
            Logger.i(TAG, "get video info failed");
        } finally {
            try {
                m_media_info.release();
            } catch (Exception e) {
                Logger.i(TAG, "release video info failed");
            }
        }
        return size;
    }

    interface ComposeCallback {
        void onComposeFailed();

        void onComposeSuccess(String filePath);
    }
}
