// Stand-in for the command runner of the app's native FFmpeg library, which is not here.
// No command can be run: every job reports failure to its callback at once.
package com.lemon.faceu.common.ffmpeg;

/**
 * Runs FFmpeg jobs off the caller's thread.
 */
public class FFmpegExecutor {

    /**
     * Runs one ffmpeg command line (the arguments after "ffmpeg") that writes {@code output}.
     */
    public static void execute(String[] command, String output, FFmpegCallback callback) {
        callback.onResult(output, false);
    }

    /**
     * The end of a job: the output path and whether it was written.
     */
    public interface FFmpegCallback {
        void onResult(String path, boolean success);
    }
}
