// Stand-in for the command runner of the app's native FFmpeg library, which is not here.
package com.lemon.faceu.common.ffmpeg;

/**
 * Runs FFmpeg jobs off the caller's thread.
 */
public class FFmpegExecutor {

    /**
     * The end of a job: the output path and whether it was written.
     */
    public interface FFmpegCallback {
        void onResult(String path, boolean success);
    }
}
