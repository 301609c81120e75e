/*
 * Muxes encoder output into an MP4 file through MediaMuxer on its own thread. Encoders are
 * registered with addWriter before start, and start launches WriteThread. That thread waits for
 * each writer's format in registration order, adds the tracks, starts the muxer and drains every
 * writer about every 10 ms until release clears running. It then drains once more with the end
 * flag and releases the writers; release joins the thread before stopping and releasing the muxer.
 */
package com.lemon.faceu.openglfilter.audio;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.lemon.faceu.openglfilter.common.FilterConstants;
import com.lm.camerabase.utils.ExceptionReporter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaMuxer is only available from API level 18.
 */
@TargetApi(18)
/**
 * @class 输出视频文件，备注：繁杂工作交给MediaMuxer，MovieWriter管理调度时机
 */
public class MovieWriter {

    static final String TAG = "Movie.MovieWriter";

    /**
     * trackIndex stays -1 until the muxer accepts the writer's format.
     */
    static class TrackEntry {

        public TrackEntry(Encoder writer) {
            this.writer = writer;
            this.trackIndex = -1;
        }

        Encoder writer;
        int trackIndex;
    }

    MediaMuxer muxer;
    /**
     * Nonzero values are turned into degrees and passed as the muxer's orientation hint before it
     * starts.
     */
    int orientation = 0;

    List<TrackEntry> tracks;

    public MovieWriter(File outputFile) throws IOException {
        Logger.e(TAG, "MovieWriter outputFile: " + outputFile.toString());
        muxer = new MediaMuxer(outputFile.toString(),
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        tracks = new ArrayList<TrackEntry>();
    }

    public MovieWriter(File outputFile, int orientation) throws IOException {
        this(outputFile);
        this.orientation = orientation;
    }

    public void addWriter(Encoder writer) {
        if (writer == null) {
            return;
        }
        // Tracks must be fixed before the write thread starts iterating the list.
        if (running) {
            throw new RuntimeException("addWrite call after start");
        }
        tracks.add(new TrackEntry(writer));
    }


    WriteThread writeThread;
    /**
     * Cleared by release on another thread and polled by the write loops, hence volatile.
     */
    volatile boolean running = false;

    public void start() {
        running = true;
        writeThread = new WriteThread();
        writeThread.start();
        Logger.i(TAG, "start");
    }

    WriteStartListener startListener;

    public void setStartListener(WriteStartListener startListener) {
        this.startListener = startListener;
    }

    public interface WriteStartListener {

        void onWriteStart();
    }

    class WriteThread extends Thread {


        @Override
        public void run() {
            Logger.i(TAG, "writeThread enter");
            // Called on the write thread, before any format is requested.
            if (startListener != null) {
                startListener.onWriteStart();
            }

            boolean started = false;
            for (TrackEntry track : tracks) {
                MediaFormat format;
                // Blocks on each track in turn until it yields a format or running goes false.
                do {
                    long beforeIdx = System.currentTimeMillis();
                    if (FilterConstants.RECORD_VERBOSE) Logger.d(TAG, "getMediaFormat start for writer[%s]", track.writer);
                    format = track.writer.getMediaFormat(muxer);
                    if (FilterConstants.RECORD_VERBOSE) Logger.d(TAG, "getMediaFormat end for writer[%s]", track.writer);
                    if (format != null) {
                        Logger.e(TAG, "mMuxer.addTrack ");
                        track.trackIndex = muxer.addTrack(format);
                        Logger.d(TAG, "add track : " + format);
                        started = true;
                    }
                    long afterIdx = System.currentTimeMillis();
                    // A poll that returns null quickly, say after 3 ms, is followed by a 10 ms
                    // sleep so the loop does not spin.
                    if (format == null && (afterIdx - beforeIdx) < 10) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            Logger.e(TAG, "interrupt exception " + e.getMessage());
                        }
                    }
                } while (format == null && running);
            }
            // Stopped before any format arrived: the muxer is never started, and release must
            // still stop it.
            if (!started && !running) {
                return;
            }

            if (orientation != 0) {
                muxer.setOrientationHint(StringUtils.toOrientationDegrees(orientation));
            }
            muxer.start();
            Logger.i(TAG, "muxer start");

            // Sleeps 10 ms after a pass shorter than 10 ms, keeping the drain rate bounded when
            // little data is ready.
            while (running) {
                long beforeIdx = System.currentTimeMillis();
                for (TrackEntry track : tracks) {
                    track.writer.drainData(muxer, track.trackIndex, false);
                }
                long afterIdx = System.currentTimeMillis();
                if ((afterIdx - beforeIdx) < 10) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        Logger.d(TAG, "interrupt when sleep");
                    }
                }
            }

            // The true flag asks each writer for its last data; tracks without an index are
            // skipped.
            for (TrackEntry track : tracks) {
                if (track.trackIndex != -1) {
                    track.writer.drainData(muxer, track.trackIndex, true);
                }
            }

            for (TrackEntry track : tracks) {
                track.writer.release();
            }
            Logger.i(TAG, "writeThread exit");
        }
    }


    /**
     * Returns false when stopping or releasing the muxer throws. The write thread is joined first
     * so no sample is written after muxer.stop.
     */
    public boolean release() {
        if (running) {
            running = false;
            Logger.i(TAG, "release");
            try {
                writeThread.join();
            } catch (InterruptedException e) {
                Logger.e(TAG, "interrupt when wait thread exit.");
            }
        }

        boolean nResult = true;
        if (muxer != null) {
            try {
                // The inner finally releases the muxer even when stop throws, and the outer catch
                // logs and reports either failure.
                try {
                    muxer.stop();
                } finally {
                    muxer.release();
                }
            } catch (Exception e) {
                Logger.e(TAG, "exception on stop, " + e.getMessage());
                ExceptionReporter.report("exception on stop mMuxer", e);
                CrashReport.postCatchedException(e);
                nResult = false;
            }
            muxer = null;
        }

        return nResult;
    }
}
