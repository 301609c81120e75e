/*
 * Produces sharing resources for a recorded video through a fixed pipeline: extract a frame, draw
 * an overlay on it, upload the video, upload the frame as a cover, then report to a
 * ResultCallback. A StateMachine holds the current step; execute posts one runnable to
 * TaskExecutor that runs the step for the current state, and each step ends by calling transition
 * with OK, FAIL or SKIP, which moves the machine and posts the next step. Upload steps finish
 * asynchronously, so their listeners and UploadCallback call transition from upload callbacks.
 * Results collect in instance fields read by onSuccess, and the cancelled flag stops the chain at
 * the next transition.
 */
package com.draletro.beauty.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.TempFiles;
import com.lemon.faceu.common.upload.core.UploadListener;
import com.lemon.faceu.common.upload.core.UploadManager;
import com.lemon.faceu.common.upload.task.UploadTask;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.state.StateMachine;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;

public class ShareResourceGenerator {

    static final String TAG = "ShareResourceGenerator";

    /**
     * Pipeline states in run order; SUCCESS and FAILURE are terminal and have no outgoing rules.
     */
    static final int STATE_EXTRACT = 0;
    static final int STATE_COMPOSE = 1;
    static final int STATE_UPLOAD_VIDEO = 2;
    static final int STATE_UPLOAD_COVER = 3;
    static final int STATE_SUCCESS = 4;
    static final int STATE_FAILURE = 5;

    /**
     * OK advances normally, FAIL goes to STATE_FAILURE, and SKIP jumps past disabled work; SKIP
     * from EXTRACT bypasses COMPOSE entirely.
     */
    static final int ACTION_OK = 0;
    static final int ACTION_FAIL = 1;
    static final int ACTION_SKIP = 2;

    GeneratorParams config;
    ResultCallback listener;

    StateMachine stateMachine;

    // results
    Bitmap firstFrame;
    /**
     * thumbBitmap may be the same object as firstFrame, a resized copy, or the composed output;
     * the recycle checks in composeOverlay depend on telling these apart.
     */
    Bitmap thumbBitmap;
    String videoUrl;
    String coverUrl;
    /**
     * Holds the in-flight upload so cancel can stop it; replaced for each upload.
     */
    UploadTask uploadTask = null;
    /**
     * Volatile because cancel runs on the caller's thread while steps and upload callbacks read
     * the flag on other threads.
     */
    volatile boolean cancelled;

    String extraInfo;
    /**
     * Size of the extracted frame before any resize, reported to the callback alongside
     * thumbBitmap.
     */
    int thumbWidth;
    int thumbHeight;

    public ShareResourceGenerator(GeneratorParams config) {
        this.config = config;

        stateMachine = new StateMachine();
        // Each rule maps a (current state, action) pair to the next state; a pair not listed is
        // only logged by transition and no further step runs.
        stateMachine.addRule(STATE_EXTRACT, ACTION_OK, STATE_COMPOSE);
        stateMachine.addRule(STATE_EXTRACT, ACTION_FAIL, STATE_FAILURE);
        stateMachine.addRule(STATE_EXTRACT, ACTION_SKIP, STATE_UPLOAD_VIDEO);

        stateMachine.addRule(STATE_COMPOSE, ACTION_OK, STATE_UPLOAD_VIDEO);
        stateMachine.addRule(STATE_COMPOSE, ACTION_FAIL, STATE_FAILURE);
        stateMachine.addRule(STATE_COMPOSE, ACTION_SKIP, STATE_UPLOAD_VIDEO);

        stateMachine.addRule(STATE_UPLOAD_VIDEO, ACTION_OK, STATE_UPLOAD_COVER);
        stateMachine.addRule(STATE_UPLOAD_VIDEO, ACTION_FAIL, STATE_FAILURE);
        stateMachine.addRule(STATE_UPLOAD_VIDEO, ACTION_SKIP, STATE_UPLOAD_COVER);

        stateMachine.addRule(STATE_UPLOAD_COVER, ACTION_OK, STATE_SUCCESS);
        stateMachine.addRule(STATE_UPLOAD_COVER, ACTION_FAIL, STATE_FAILURE);
    }

    public void start(ResultCallback listener) {
        // Checked on the caller's thread; after it the state is reset to EXTRACT and the first
        // step is posted, so the result arrives later through listener.
        if (StringUtils.isEmpty(config.videoPath)) {
            throw new RuntimeException("videoPath is null");
        }

        this.listener = listener;
        stateMachine.init(STATE_EXTRACT);
        execute();
    }

    // 取消生成
    public void cancel() {
        // Once the flag is set any later transition posts nothing, so neither onSucceeded nor
        // onFailed fires unless a terminal step was already queued.
        cancelled = true;
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }

        Logger.i(TAG, "cancel generate");

    }

    void execute() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The state is read when the runnable starts, so the step run is whatever
                // transition last set.
                switch (stateMachine.getState()) {
                    case STATE_EXTRACT:
                        extractThumb();
                        break;
                    case STATE_COMPOSE:
                        composeOverlay();
                        break;
                    case STATE_UPLOAD_VIDEO:
                        uploadVideo();
                        break;
                    case STATE_UPLOAD_COVER:
                        uploadCover();
                        break;
                    case STATE_SUCCESS:
                        onSuccess();
                        break;
                    case STATE_FAILURE:
                        onFailure();
                        break;

                    default:
                        Logger.e(TAG, "impossible state", ThreadPriority.NORMAL);
                        break;
                }
            }
        }, "gen_execute", ThreadPriority.NORMAL);
    }

    /**
     * Called from pool threads and from upload callbacks; each accepted action posts exactly one
     * next step. A cancelled run takes no further step.
     */
    void transition(int action) {
        // Cancellation is checked here rather than in each step, so a step already running still
        // does its work but its outcome is dropped.
        if (cancelled) {
            Logger.i(TAG, "run cancelled, state %d", stateMachine.getState());
        } else if (stateMachine.hasRule(stateMachine.getState(), action)) {
            Logger.i(TAG, "state-action %d-%d", stateMachine.getState(), action);
            stateMachine.trigger(action);
            execute();
        } else {
            Logger.e(TAG, "no rule for state-action %d-%d", stateMachine.getState(), action);
        }
    }

    /**
     * 如果没有设置抽取第一帧，则直接跳到下一步
     */
    void extractThumb() {
        if (!config.extractFromVideo) {
            transition(ACTION_SKIP);
            return;
        }

        Logger.i(TAG, "extractThumb, videoPath: " + config.videoPath);
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(config.videoPath);
        } catch (IllegalArgumentException ex) {
            Logger.e(TAG, "setDataSource failed, file exist: " + new File(config.videoPath).exists());
            try {
                metadataRetriever.release();
            } catch (Exception ignored) {
            }
            transition(ACTION_FAIL);
            return;
        }
        // getFrameAtTime takes microseconds, so the first try is at 0.1 s with OPTION_CLOSEST.
        firstFrame = metadataRetriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_CLOSEST);

        String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // METADATA_KEY_DURATION is in milliseconds; halving and multiplying by 1000 gives the
        // midpoint in microseconds, e.g. 8000 ms gives 4000 then 4,000,000 µs. A missing duration
        // gives 0, so the retries seek to the start.
        float durationF = durationStr != null ? Long.parseLong(durationStr) / (float) 2 : 0;
        long halfDuration = (long) (durationF * 1000);

        if (firstFrame == null) {
            Logger.e(TAG, "can't extract thumb, try again");
            firstFrame = metadataRetriever.getFrameAtTime(halfDuration, MediaMetadataRetriever.OPTION_CLOSEST);
        }

        if (firstFrame == null) {
            Logger.e(TAG, "can't extract thumb, try twice");
            // The last try uses the default seek option, which may return a nearby sync frame
            // instead of the exact one.
            firstFrame = metadataRetriever.getFrameAtTime(halfDuration);
        }
        try {
            metadataRetriever.release();
        } catch (Exception ignored) {
        }

        if (firstFrame == null) {
            Logger.e(TAG, "can't extract thumb, failed");
            transition(ACTION_FAIL);
            return;
        }

        // Taken from the source frame, so a resized thumbBitmap can differ from thumbWidth and
        // thumbHeight.
        thumbWidth = firstFrame.getWidth();
        thumbHeight = firstFrame.getHeight();
        if (firstFrame.getWidth() != config.thumbWidth || firstFrame.getHeight() != config.thumbHeight) {
            thumbBitmap = BitmapUtils.resizeBitmap(firstFrame, true,
                    config.thumbWidth, config.thumbHeight);
        } else {
            thumbBitmap = firstFrame;
        }
        transition(thumbBitmap != null ? ACTION_OK : ACTION_FAIL);
    }

    void composeOverlay() {
        // -1 is the Builder default meaning no overlay; skipping leaves thumbBitmap unchanged.
        if (config.overlayResId == -1) {
            transition(ACTION_SKIP);
            return;
        }

        if (thumbBitmap == null) {
            Logger.e(TAG, "can't find thumb");
            transition(ACTION_FAIL);
            return;
        }

        Bitmap overlayBitmap = BitmapFactory.decodeResource(
                AppEnvironment.getInstance().getContext().getResources(),
                config.overlayResId);
        if (overlayBitmap == null) {
            Logger.e(TAG, "can't load resource: " + config.overlayResId);
            transition(ACTION_FAIL);
            return;
        }

        // scaleBitmap may return its input, so the original is recycled only when a different
        // bitmap came back.
        Bitmap temp = overlayBitmap;
        overlayBitmap = BitmapUtils.scaleBitmap(overlayBitmap,
                config.overlaySize, config.overlaySize);
        if (temp != overlayBitmap) {
            temp.recycle();
        }
        if (overlayBitmap == null) {
            Logger.e(TAG, "scale bitmap failed");
            transition(ACTION_FAIL);
            return;
        }

        // The subtraction is divided as integers before becoming float, centring the overlay; a
        // 720x1280 thumb with a 200-pixel overlay puts it at (260, 540).
        float overlayLeft = (thumbBitmap.getWidth() - overlayBitmap.getWidth()) / 2;
        float overlayTop = (thumbBitmap.getHeight() - overlayBitmap.getHeight()) / 2;
        Bitmap output = Bitmap.createBitmap(thumbBitmap.getWidth(), thumbBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(thumbBitmap, 0, 0, null);
        canvas.drawBitmap(overlayBitmap, overlayLeft, overlayTop, null);
        overlayBitmap.recycle();

        // firstFrame must survive because uploadCover saves it as the cover, so only a resized
        // copy is recycled.
        if (thumbBitmap != firstFrame) {
            thumbBitmap.recycle();
        }

        thumbBitmap = output;
        transition(ACTION_OK);
    }

    void uploadVideo() {
        // With upload off, SKIP leads to UPLOAD_COVER, which then reports OK without uploading.
        if (!config.uploadEnabled) {
            transition(ACTION_SKIP);
            return;
        }

        // The uploader gets a temp mp4 path and answers through videoUploadListener; the upload of
        // config.videoPath itself starts only once that upload info arrives.
        VideoUploader videoUploader = new VideoUploader(
                TempFiles.getTempPath("share_after_shooting", "mp4"), videoUploadListener);
        videoUploader.start();
    }

    VideoUploader.VideoUploadListener videoUploadListener = new VideoUploader.VideoUploadListener() {
        @Override
        public void onUploadInfo(String filename, String fileToken, String videoUrl, String extraInfo) {
            if (cancelled || StringUtils.isEmpty(filename)) {
                transition(ACTION_FAIL);
                return;
            }
            ShareResourceGenerator.this.extraInfo = extraInfo;
            ShareResourceGenerator.this.videoUrl = videoUrl;

            uploadTask = new UploadTask();
            // UploadCallback turns the upload result into OK or FAIL, moving UPLOAD_VIDEO to
            // UPLOAD_COVER or FAILURE.
            UploadManager.getInstance().upload(
                    0,
                    config.videoPath,
                    filename,
                    fileToken,
                    null,
                    new UploadCallback(filename, fileToken),
                    uploadTask);
        }
    };

    void uploadCover() {
        // firstFrame is set only by extractThumb, so a run built without frame extraction reaches
        // STATE_FAILURE here.
        if (firstFrame == null) {
            Logger.e(TAG, "first frame is null");
            transition(ACTION_FAIL);
            return;
        }

        if (!config.uploadEnabled) {
            // OK rather than SKIP is sent because UPLOAD_COVER has rules only for OK and FAIL.
            transition(ACTION_OK);
            return;
        }

        ImageUploader imageUploader = new ImageUploader(imageUploadListener);
        imageUploader.requestUploadInfo(
                TempFiles.getTempPath("share_after_shooting", "jpg"));
    }

    ImageUploader.ImageUploadListener imageUploadListener = new ImageUploader.ImageUploadListener() {
        @Override
        public void onUploadInfo(String filename, String fileToken, String coverUrl) {
            if (cancelled || StringUtils.isEmpty(filename)) {
                Logger.e(TAG, "server return filename is nil");
                transition(ACTION_FAIL);
                return;
            }
            ShareResourceGenerator.this.coverUrl = coverUrl;
            if (StringUtils.isEmpty(ShareResourceGenerator.this.coverUrl)) {
                Logger.e(TAG, "server return coverurl is nil");
                transition(ACTION_FAIL);
                return;
            }

            // The cover uploaded is the raw firstFrame saved as JPEG, not the composed
            // thumbBitmap.
            File coverUploadFile = FileUtils.createFileInDir(
                    AppConstants.VOLATILE_CACHE_DIR);
            if (!BitmapUtils.saveBitmap(firstFrame, coverUploadFile, Bitmap.CompressFormat.JPEG)) {
                Logger.e(TAG, "save first frame failed");
                transition(ACTION_FAIL);
                return;
            }

            uploadTask = new UploadTask();
            UploadManager.getInstance().upload(
                    0,
                    coverUploadFile.toString(),
                    filename,
                    fileToken,
                    null,
                    new UploadCallback(filename, fileToken),
                    uploadTask);
        }
    };

    void onSuccess() {
        Logger.i(TAG, "generate succ");
        if (listener != null) {
            // thumbBitmap may carry the overlay while the sizes describe the frame before
            // resizing; videoUrl, coverUrl and extraInfo stay null when upload is disabled.
            listener.onSucceeded(thumbBitmap, videoUrl, coverUrl,
                    thumbWidth, thumbHeight, extraInfo);
        }
    }

    void onFailure() {
        Logger.e(TAG, "generate failed");
        if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * The filename and token are kept only for the expired-token log; each outcome maps onto one
     * transition action.
     */
    class UploadCallback implements UploadListener {
        String filename;
        String fileToken;

        public UploadCallback(String filename, String fileToken) {
            this.filename = filename;
            this.fileToken = fileToken;
        }

        @Override
        public void onSuccess(String s) {
            Logger.i(TAG, "upload success");
            transition(ACTION_OK);
        }

        @Override
        public void onTokenExpired(String s) {
            Logger.e(TAG, "token is overdue, filename: %s, fileToken: %s",
                    filename, fileToken);
            transition(ACTION_FAIL);
        }

        @Override
        public void onFailure(String s) {
            Logger.e(TAG, "upload failed");
            transition(ACTION_FAIL);
        }
    }

    public interface ResultCallback {
        void onSucceeded(Bitmap bitmap, String videoUrl, String coverUrl, int thumbWidth, int thumbHeight, String extraInfo);
        void onFailed();
    }

    /**
     * Package-private fields, so code outside the package sets them only through Builder.
     */
    public static class GeneratorParams {
        // input
        String videoPath;

        // extract first frame
        boolean extractFromVideo;
        int thumbWidth;
        int thumbHeight;

        // upload
        boolean uploadEnabled;

        // compose
        int overlayResId;
        int overlaySize;
    }

    public static class Builder {
        GeneratorParams config = new GeneratorParams();

        public GeneratorParams getConfig() {
            return config;
        }

        /**
         * Defaults mean no frame extraction and no overlay; uploadEnabled and the sizes keep Java
         * defaults of false and 0.
         */
        public Builder() {
            config.extractFromVideo = false;
            config.overlayResId = -1;
        }

        public Builder setVideoPath(String videoPath) {
            config.videoPath = videoPath;
            return this;
        }

        public Builder setVideoFrame(boolean extractFromVideo, int width, int height) {
            config.extractFromVideo = extractFromVideo;
            config.thumbWidth = width;
            config.thumbHeight = height;
            return this;
        }

        public Builder setOverlay(int resId, int overlaySize) {
            config.overlayResId = resId;
            config.overlaySize = overlaySize;
            return this;
        }

        public Builder setUploadEnabled(boolean enabled) {
            config.uploadEnabled = enabled;
            return this;
        }

        public ShareResourceGenerator build() {
            return new ShareResourceGenerator(config);
        }
    }
}
