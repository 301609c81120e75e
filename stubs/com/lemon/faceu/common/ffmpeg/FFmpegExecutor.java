// Stand-in for the command runner of the app's native FFmpeg library, which is not here.
// Each command line is run by the ffmpeg program of Debian's ffmpeg package.
package com.lemon.faceu.common.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs FFmpeg jobs off the caller's thread; the result comes on the main thread.
 */
public class FFmpegExecutor {

    static final String TAG = "FFmpegExecutor";

    /**
     * Runs one ffmpeg command line (the arguments after "ffmpeg") that writes {@code output}.
     */
    public static void execute(final String[] command, final String output, final FFmpegCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = runProgram(command) && new File(output).length() > 0;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(output, success);
                    }
                });
            }
        }, "ffmpeg").start();
    }

    /**
     * Runs the ffmpeg program with these arguments and waits for it; true when it exits with 0.
     */
    static boolean runProgram(String[] command) {
        List<String> line = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-loglevel", "error"));
        line.addAll(Arrays.asList(command));
        try {
            Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
            String messages = readAll(process.getInputStream());
            int status = process.waitFor();
            if (status != 0) {
                Log.w(TAG, "ffmpeg exited with " + status + ": " + messages);
            }
            return status == 0;
        } catch (IOException e) {
            Log.e(TAG, "ffmpeg not run", e);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The end of a job: the output path and whether it was written.
     */
    public interface FFmpegCallback {
        void onResult(String path, boolean success);
    }
}
