// Stand-in for the video-composition jobs of the app's native FFmpeg library, which is not here.
// No video can be composed: every job reports failure to its callback at once.
package com.lemon.faceu.common.ffmpeg;

import java.util.List;

/**
 * Composes recorded clips into one video: a grid, a picture in picture, or a 2x2 quad.
 */
public class FFmpegComposer {

    public static void composeGrid(int columns, int rows, List<String> inputs, int width, int height,
                                   boolean square, boolean fill, String output, FFmpegExecutor.FFmpegCallback callback) {
        callback.onResult(output, false);
    }

    public static void composeOverlay(String background, String overlay, int overlayWidth, int overlayHeight,
                                      int margin, int x, int y, int gap, int color, String output,
                                      FFmpegExecutor.FFmpegCallback callback) {
        callback.onResult(output, false);
    }

    public static void composeQuad(String topLeft, String topRight, String bottomLeft, String bottomRight,
                                   String output, int width, FFmpegExecutor.FFmpegCallback callback) {
        callback.onResult(output, false);
    }
}
