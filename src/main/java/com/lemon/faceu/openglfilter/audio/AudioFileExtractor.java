package com.lemon.faceu.openglfilter.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.lemon.faceu.openglfilter.common.FilterConstants;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.media.AudioNativeDecoder;
import com.lemon.media.FrameInfo;

import java.io.File;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioFileExtractor {
    static final String TAG = "Movie.AudioFileExtractor";
    Context mContext;
    String sourcePath;
    AudioDataSink listener;

    public AudioFileExtractor(Context context, String path) throws IOException {
        mContext = context;
        sourcePath = path;
    }

    public void setListener(AudioDataSink listener) {
        this.listener = listener;
    }

    public static class AudioDecodeTask implements Runnable {
        /**
         * Evaluates to 44100 × 16 × 2 / 1000 / 8 = 176 bytes, one millisecond of two 16-bit
         * samples per frame at 44100 Hz.
         */
        final private int frameBytes = 44100 * Short.SIZE * 2 / 1000 / 8;
        private final Object lock = new Object();
        /**
         * Set by stop from any thread and polled by the decode thread once per frame.
         */
        private volatile boolean stopRequested = false;
        private Thread thread;
        private AudioFileExtractor owner;
        private long mStartTime;
        private boolean looping;
        private ExtractCallback callback;
        private String mName;
        public FrameInfo frameInfo;
        /**
         * -1 means no decoder was created, so the cleanup in run skips the release.
         */
        private long decoderHandle = -1;

        public AudioDecodeTask(String name, AudioFileExtractor extractor, ExtractCallback cb) {
            owner = extractor;
            this.mName = name;
            callback = cb;
        }

        /**
         * Each call creates a new thread and FrameInfo; mStartTime is passed unchanged as the
         * decoder's seek position.
         */
        public void startPlayback(boolean loop, long startMs) {
            thread = new Thread(this, "PlayTask" + mName);
            mStartTime = startMs;
            synchronized (lock) {
                looping = loop;
            }
            frameInfo = new FrameInfo();
            thread.start();
        }

        public void stop() {
            stopRequested = true;
        }

        private void decodeLoop(boolean looped, long seekTime, AudioDataSink listener) {
            // The same position is used again each time a looped stream restarts.
            AudioNativeDecoder.seekAudioToPositionUs(decoderHandle, seekTime);

            while (true) {
                if (FilterConstants.RECORD_VERBOSE) Logger.d(TAG, "loop");

                // Checked before each frame, so a stop takes effect after the frame being
                // delivered.
                if (stopRequested) {
                    Logger.d(TAG, "Stop requested");
                    return;
                }

                // 0: frame decoded, 1: end of stream
                int err = AudioNativeDecoder.getLogicError(AudioNativeDecoder.getNextAudioFrame(decoderHandle, frameInfo));
                if (err == 1) {
                    // When looping, end of stream rewinds to seekTime and the continue below
                    // fetches the next frame; otherwise decoding ends normally.
                    if (looped) {
                        AudioNativeDecoder.seekAudioToPositionUs(decoderHandle, seekTime);
                    } else {
                        break;
                    }
                }
                if (err == 0) {
                    // frameInfo is reused for every frame, so the next decode overwrites its data;
                    // the listener gets 0 as frame size.
                    listener.writeData(frameInfo.data, (int) (frameInfo.len), frameInfo.pts, 0);
                } else if (err == 1) {
                    continue;
                } else {
                    // Any other code ends decoding; run catches the exception and still runs its
                    // cleanup.
                    throw new RuntimeException("decode audio fail " + err);
                }
            }
        }

        private void decodeFrom(boolean looping, long seekTime) {
            // owner.listener is read once here, so a listener set later is not used by this run.
            decodeLoop(looping, seekTime, owner.listener);
        }

        private static boolean isAssetPath(String path) {
            final String APP_PRE = "assets://";
            if (path.startsWith(APP_PRE)) {
                return true;
            }
            return false;
        }

        public static String resolveAssetPath(Context context, String assetMediaPath) throws IOException {
            final String APP_PRE = "assets://";
            File filesDir = context.getFilesDir();
            String localPath = assetMediaPath.substring(APP_PRE.length());
            String localFile = filesDir.getAbsolutePath() + File.separator + "localAudio" + File.separator + localPath;
            File file = new File(localFile);
            // An existing copy is reused without checking its contents.
            if (file.exists()) {
                return localFile;
            } else {
                file.getParentFile().mkdirs();
                if (FileUtils.copyAssetFile(context, localPath, localFile)) {
                    return localFile;
                }
                // A failed copy may leave a partial file, which is deleted so a later call does
                // not reuse it.
                FileUtils.deleteFile(localFile);
                throw new IOException("cannot copy asset file(" + assetMediaPath + ")");
            }
        }

        @Override
        public void run() {
            String mediaPath = owner.sourcePath;
            Context context = owner.mContext;
            try {
                String fileName = mediaPath;
                if (isAssetPath(mediaPath)) {
                    fileName = resolveAssetPath(context, mediaPath);
                }

                decoderHandle = AudioNativeDecoder.createAudioDecoder(fileName, 44100);

                boolean loop;
                // Reads looping under the same lock that startPlayback used to write it.
                synchronized (lock) {
                    loop = looping;
                }
                decodeFrom(loop, mStartTime);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (decoderHandle != -1) {
                    AudioNativeDecoder.releaseAudioDecoder(decoderHandle);
                }

                // Runs on every exit path and passes whether a stop was requested, not whether
                // decoding succeeded.
                callback.onFinished(stopRequested);
            }
        }
    }

    public interface ExtractCallback {
        /**
         * Receives the task's stopRequested value when the decode thread finishes.
         */
        void onFinished(boolean show);
    }
}
