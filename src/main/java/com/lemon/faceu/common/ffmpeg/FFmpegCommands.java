package com.lemon.faceu.common.ffmpeg;

import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's FFmpeg jobs on recorded videos: the command lines for rotating, changing speed,
 * re-encoding with an overlay, watermark and music, and making a GIF, run through FFmpegExecutor.
 */
public class FFmpegCommands {

    static final String TAG = "FFmpegCommands";

    /** Recorded GIF clips play fast; normal speed stretches them to twice their length. */
    static final String NORMAL_SPEED_PTS = "setpts=2.0*PTS";
    static final int GIF_FPS = 10;
    static final int GIF_WIDTH = 320;
    /** x264 quality: lower is better; album copies keep more than upload copies. */
    static final int CRF_FULL = 18;
    static final int CRF_SHARE = 23;
    static final int MARK_MARGIN = 16;

    private static final FFmpegCommands INSTANCE = new FFmpegCommands();

    /**
     * The end of a job; onSuccess means the output file was written.
     */
    public interface Callback {
        void onSuccess();

        void onFailed();
    }

    public static FFmpegCommands getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the streams and marks the video track as turned by {@code degrees}.
     */
    public void rotateVideo(String source, String output, int degrees, Callback callback) {
        run(rotateCommand(source, output, degrees), output, callback);
    }

    /**
     * Writes the clip at normal speed (twice as long, without sound), or copied as it is.
     */
    public void changeSpeed(String source, String output, boolean normalSpeed, Callback callback) {
        run(speedCommand(source, output, normalSpeed), output, callback);
    }

    void run(String[] command, final String output, final Callback callback) {
        Logger.i(TAG, "ffmpeg %s", Arrays.toString(command));
        FFmpegExecutor.execute(command, output, new FFmpegExecutor.FFmpegCallback() {
            @Override
            public void onResult(String path, boolean success) {
                if (success && FileUtils.exists(output)) {
                    callback.onSuccess();
                } else {
                    Logger.w(TAG, "ffmpeg failed for %s", output);
                    callback.onFailed();
                }
            }
        });
    }

    static String[] rotateCommand(String source, String output, int degrees) {
        return new String[]{"-y", "-i", source, "-c", "copy", "-metadata:s:v:0", "rotate=" + degrees, output};
    }

    static String[] speedCommand(String source, String output, boolean normalSpeed) {
        if (normalSpeed) {
            return new String[]{"-y", "-i", source, "-filter:v", NORMAL_SPEED_PTS, "-an", output};
        }
        return new String[]{"-y", "-i", source, "-c", "copy", output};
    }

    /**
     * A looping GIF of the clip, with {@code overlay} (an image of the clip's shape, or null)
     * stretched over every frame.
     */
    static String[] gifCommand(String video, String overlay, String output, boolean normalSpeed) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        args.add("-i");
        args.add(video);
        String frames = (normalSpeed ? NORMAL_SPEED_PTS + "," : "") + "fps=" + GIF_FPS + ",scale=" + GIF_WIDTH + ":-2";
        if (StringUtils.isEmpty(overlay)) {
            args.add("-vf");
            args.add(frames);
        } else {
            args.add("-i");
            args.add(overlay);
            args.add("-filter_complex");
            args.add("[0:v]" + frames + "[v];[1:v][v]scale2ref[mark][base];[base][mark]overlay=0:0");
        }
        args.add("-loop");
        args.add("0");
        args.add(output);
        return args.toArray(new String[0]);
    }

    /**
     * Re-encodes the video: {@code overlay} (an image, or null) stretched over the frames,
     * {@code markText} (or null) in the corner that is bottom-right as the phone was held
     * ({@code direction} in quarter turns), {@code music} (or null) mixed in, or replacing the
     * sound when {@code mute}; the video track is marked as turned by {@code degrees}.
     */
    static String[] encodeCommand(String source, String overlay, String music, boolean mute, boolean fullQuality,
                                  String markText, int direction, int degrees, String output) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        args.add("-i");
        args.add(source);
        int next = 1;
        int overlayInput = -1;
        int musicInput = -1;
        if (!StringUtils.isEmpty(overlay)) {
            args.add("-i");
            args.add(overlay);
            overlayInput = next++;
        }
        if (!StringUtils.isEmpty(music)) {
            args.add("-i");
            args.add(music);
            musicInput = next;
        }

        StringBuilder graph = new StringBuilder();
        String video = "[0:v]";
        if (overlayInput > 0) {
            graph.append("[").append(overlayInput).append(":v]").append(video)
                    .append("scale2ref[mark][base];[base][mark]overlay=0:0[ov]");
            video = "[ov]";
        }
        if (!StringUtils.isEmpty(markText)) {
            if (graph.length() > 0) {
                graph.append(";");
            }
            graph.append(video).append("drawtext=text='").append(markText.replace("'", ""))
                    .append("':fontcolor=white:fontsize=h/20:").append(markPosition(direction)).append("[wm]");
            video = "[wm]";
        }
        String audio = null;
        if (musicInput > 0 && !mute) {
            if (graph.length() > 0) {
                graph.append(";");
            }
            graph.append("[0:a][").append(musicInput).append(":a]amix=inputs=2:duration=first[mix]");
            audio = "[mix]";
        } else if (musicInput > 0) {
            audio = musicInput + ":a";
        } else if (!mute) {
            audio = "0:a?";
        }

        if (graph.length() > 0) {
            args.add("-filter_complex");
            args.add(graph.toString());
        }
        args.add("-map");
        args.add("[0:v]".equals(video) ? "0:v" : video);
        if (audio == null) {
            args.add("-an");
        } else {
            args.add("-map");
            args.add(audio);
            if (musicInput > 0) {
                args.add("-shortest");
            }
        }
        args.add("-c:v");
        args.add("libx264");
        args.add("-crf");
        args.add(String.valueOf(fullQuality ? CRF_FULL : CRF_SHARE));
        if (degrees != 0) {
            args.add("-metadata:s:v:0");
            args.add("rotate=" + degrees);
        }
        args.add(output);
        return args.toArray(new String[0]);
    }

    private static String markPosition(int direction) {
        int quarter = direction & 3;
        String x = (quarter == 0 || quarter == 3) ? "w-tw-" + MARK_MARGIN : String.valueOf(MARK_MARGIN);
        String y = (quarter == 0 || quarter == 1) ? "h-th-" + MARK_MARGIN : String.valueOf(MARK_MARGIN);
        return "x=" + x + ":y=" + y;
    }
}
