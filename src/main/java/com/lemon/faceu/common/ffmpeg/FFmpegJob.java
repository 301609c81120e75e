/*
 * Runs one FFmpeg command on a background IO thread and holds its outcome until someone is there
 * to hear it. start saves the optional overlay image next to the output, asks the subclass for the
 * command line, runs it, and passes success or failure to finish. The result stays in result until
 * setCallback supplies a listener, whichever comes first; deliver hands it over exactly once. stop
 * blocks delivery but does not interrupt a command that is already running.
 */
package com.lemon.faceu.common.ffmpeg;

import android.graphics.Bitmap;

import com.lemon.faceu.openglfilter.audio.RecordController;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One FFmpeg job on a recorded video, run off the caller's thread, with an optional overlay image
 * saved beside the output. The result waits for a callback set after start; stop drops it.
 */
abstract class FFmpegJob implements RecordController {

    static final String TAG = "FFmpegJob";

    /**
     * Optional image written beside the output for the command to read; when null, buildCommand
     * gets a null path.
     */
    private final Bitmap overlay;
    /**
     * Path the command writes to, the base of the overlay file name, and the path a successful
     * callback receives.
     */
    private final String output;
    /**
     * Cleared when a result is delivered or the job is stopped, so a callback hears at most one
     * result.
     */
    private RecordController.Callback callback;
    /** null while running, then Boolean.TRUE or FALSE until handed to the callback. */
    private Boolean result;
    /**
     * Once set, deliver returns early for good, whatever result or callback arrives later.
     */
    private boolean stopped;

    FFmpegJob(Bitmap overlay, String output) {
        this.overlay = overlay;
        this.output = output;
    }

    /**
     * The command line, given the path of the saved overlay image (null without one).
     */
    abstract String[] buildCommand(String overlayPath);

    @Override
    public void start() {
        // start returns at once; saving the overlay and running the command both happen on the
        // pooled IO thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String overlayPath = saveOverlay();
                // An overlay was given but could not be written, so the job fails instead of
                // running the command without the image.
                if (overlay != null && overlayPath == null) {
                    finish(false);
                    return;
                }
                FFmpegCommands.getInstance().run(buildCommand(overlayPath), output, new FFmpegCommands.Callback() {
                    @Override
                    public void onSuccess() {
                        // The overlay file is only needed while the command runs, so it is removed
                        // on both outcomes.
                        deleteOverlay(overlayPath);
                        finish(true);
                    }

                    @Override
                    public void onFailed() {
                        deleteOverlay(overlayPath);
                        // a half-written file is no video
                        new File(output).delete();
                        finish(false);
                    }
                });
            }
        }, "ffmpeg job", ThreadPriority.IO);
    }

    @Override
    public synchronized void stop() {
        stopped = true;
        callback = null;
    }

    @Override
    public void setCallback(RecordController.Callback callback) {
        synchronized (this) {
            this.callback = callback;
        }
        // A result that finished before any callback was set is delivered here, right away.
        deliver();
    }

    private void finish(boolean success) {
        synchronized (this) {
            result = success;
        }
        deliver();
    }

    private void deliver() {
        RecordController.Callback target;
        boolean success;
        synchronized (this) {
            // Both a callback and a result must be present, so whichever of setCallback and finish
            // comes second does the delivery.
            if (stopped || callback == null || result == null) {
                return;
            }
            target = callback;
            success = result;
            // Clearing the callback under the lock means a repeated deliver finds nothing, and the
            // listener then runs outside the lock.
            callback = null;
        }
        if (success) {
            target.onSuccess(output);
        } else {
            target.onFailed();
        }
    }

    private String saveOverlay() {
        if (overlay == null) {
            return null;
        }
        // For example, an output of /sdcard/a.mp4 gives /sdcard/a.mp4.overlay.png.
        File file = new File(output + ".overlay.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            overlay.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.e(TAG, "save overlay", e);
            // A null here makes start fail the job, because an overlay was given.
            return null;
        }
    }

    private static void deleteOverlay(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
