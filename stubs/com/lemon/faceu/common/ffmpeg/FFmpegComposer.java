// Stand-in for the video-composition jobs of the app's native FFmpeg library, which is not here.
// Each job is a filter graph (scale, crop, pad, overlay, xstack) run by the ffmpeg program.
package com.lemon.faceu.common.ffmpeg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Composes recorded clips into one video: a grid, a picture in picture, or a 2x2 quad.
 */
public class FFmpegComposer {

    /**
     * Clips in rows of {@code columns}, each cell width / columns by height / rows: filled
     * (scaled up and cropped) or fitted (scaled down and padded). A 0 size keeps the clip's own.
     */
    public static void composeGrid(int columns, int rows, List<String> inputs, int width, int height,
                                   boolean square, boolean fill, String output, FFmpegExecutor.FFmpegCallback callback) {
        int w = width / columns;
        int h = height / rows;
        String cell = w <= 0 || h <= 0 ? "null"
                : String.format(Locale.US, fill ? "scale=%1$d:%2$d:force_original_aspect_ratio=increase,crop=%1$d:%2$d"
                : "scale=%1$d:%2$d:force_original_aspect_ratio=decrease,pad=%1$d:%2$d:-1:-1", w, h);
        compose(inputs, stack(inputs, columns, cell), output, callback);
    }

    /**
     * The overlay clip scaled to overlayWidth x overlayHeight, framed by {@code gap} pixels of
     * {@code color} (ARGB), in the top right corner of the background, {@code margin} pixels in and
     * moved by x, y.
     */
    public static void composeOverlay(String background, String overlay, int overlayWidth, int overlayHeight,
                                      int margin, int x, int y, int gap, int color, String output,
                                      FFmpegExecutor.FFmpegCallback callback) {
        String graph = String.format(Locale.US,
                "[1:v]scale=%d:%d,pad=iw+%d:ih+%d:%d:%d:color=0x%06X[pip];[0:v][pip]overlay=W-w-%d+%d:%d+%d",
                overlayWidth, overlayHeight, 2 * gap, 2 * gap, gap, gap, color & 0xFFFFFF, margin, x, margin, y);
        compose(Arrays.asList(background, overlay), graph, output, callback);
    }

    /**
     * Four clips in two rows, each half the output width wide.
     */
    public static void composeQuad(String topLeft, String topRight, String bottomLeft, String bottomRight,
                                   String output, int width, FFmpegExecutor.FFmpegCallback callback) {
        List<String> inputs = Arrays.asList(topLeft, topRight, bottomLeft, bottomRight);
        compose(inputs, stack(inputs, 2, String.format(Locale.US, "scale=%d:-2", width / 2)), output, callback);
    }

    /**
     * The graph that puts each clip through {@code cell} and stacks them in rows of
     * {@code columns}.
     */
    static String stack(List<String> inputs, int columns, String cell) {
        if (inputs.size() == 1) {
            return "[0:v]" + cell;
        }
        StringBuilder graph = new StringBuilder();
        StringBuilder cells = new StringBuilder();
        StringBuilder layout = new StringBuilder();
        for (int i = 0; i < inputs.size(); i++) {
            graph.append('[').append(i).append(":v]").append(cell).append(",setsar=1[c").append(i).append("];");
            cells.append("[c").append(i).append(']');
            layout.append(i == 0 ? "" : "|").append(offset(i % columns, "w0")).append('_').append(offset(i / columns, "h0"));
        }
        return graph.append(cells).append("xstack=inputs=").append(inputs.size()).append(":layout=").append(layout).toString();
    }

    /**
     * Runs ffmpeg on the inputs with the graph, into an H.264 video with the first clip's sound.
     */
    static void compose(List<String> inputs, String graph, String output, FFmpegExecutor.FFmpegCallback callback) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        for (String input : inputs) {
            args.add("-i");
            args.add(input);
        }
        args.addAll(Arrays.asList("-filter_complex", graph + ",format=yuv420p", "-map", "0:a?", "-c:v", "libx264", output));
        FFmpegExecutor.execute(args.toArray(new String[0]), output, callback);
    }

    /**
     * The offset of the n-th cell: n times the first cell's size ("0", "w0", "w0+w0", ...).
     */
    private static String offset(int n, String size) {
        StringBuilder sum = new StringBuilder(n == 0 ? "0" : size);
        for (int i = 1; i < n; i++) {
            sum.append('+').append(size);
        }
        return sum.toString();
    }
}
