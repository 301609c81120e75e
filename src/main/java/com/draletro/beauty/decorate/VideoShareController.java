/*
 * Shares a video in three callback-driven steps. shareWithOptions saves the video with
 * VideoSaveTask, passing itself as the record callback. onSuccess then starts a
 * ShareResourceGenerator that uploads the file and captures a 200×200 frame. onSucceeded builds a
 * share URL, stores it per orientation and notifies the ShareResultCallback. The volatile
 * cancelled flag makes callbacks after cancel() return early. The processing flag, reported by
 * isShareEnabled, is true from the start of a share until a result, failure or cancel. The getters
 * read the stored result for the current portrait value.
 */
package com.draletro.beauty.decorate;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.openglfilter.audio.RecordController;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.share.ShareResourceGenerator;
import com.lm.components.share.Sharer;

import java.io.File;

public class VideoShareController implements RecordController.Callback, DecorateShareController, ShareResourceGenerator.ResultCallback {
    /**
     * Last fallback base URL, used only when neither the text config nor the generator supplies
     * one.
     */
    public static final String SHARE_BASE_URL = "http://share.example/video-share/home";

    private Sharer shareChannel;
    private ShareResultCallback listener;

    private boolean resultReady;
    private boolean processing;

    private String filePath;

    private boolean portrait;
    private ShareResult portraitResult;
    private ShareResult landscapeResult;
    /**
     * Volatile so a cancel on one thread is seen by save and upload callbacks that run on another.
     */
    private volatile boolean cancelled;

    private ShareResourceGenerator shareTask;

    public VideoShareController(@NonNull ShareResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void shareWithOptions(Sharer shareChannel, String sourcePath, Bitmap bitmap, String title, boolean portrait, int duration, int watermarkType) {
        this.shareChannel = shareChannel;
        this.cancelled = false;
        this.processing = true;
        this.portrait = portrait;

        VideoSaveTask.VideoSaveTaskBuilder builder = new VideoSaveTask.VideoSaveTaskBuilder(sourcePath, bitmap, title, this);
        String waterMarkKey = AppEnvironment.getInstance().getStorage().getPreferences().getString(20080, "default");
        // Album mode is chosen only for a non-empty key other than "empty". With it, VideoSaveTask
        // gives the recorder no watermark; otherwise the stored key goes to the recorder.
        if (!StringUtils.isEmpty(waterMarkKey) && !"empty".equals(waterMarkKey)) {
            builder.setSaveToAlbum(true);
        }
        // Audio is kept only for portrait shares.
        builder.setKeepAudio(portrait);
        builder.setDuration(duration);
        builder.setWatermarkType(watermarkType);

        builder.build().saveTo(createOutputFile());
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (shareTask != null) {
            shareTask.cancel();
        }
        listener.cancel();
        processing = false;
    }

    @Override
    public void setShareCallback(ShareResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String sourcePath) {
        if (!cancelled) {
            ShareResourceGenerator.Builder builder = new ShareResourceGenerator.Builder();
            builder.setVideoFrame(true, 200, 200);
            builder.setVideoPath(sourcePath);
            builder.setUploadEnabled(true);

            filePath = sourcePath;
            shareTask = new ShareResourceGenerator(builder.getConfig());
            shareTask.start(this);
        }
    }

    @Override
    public void onSucceeded(Bitmap bitmap, String videoUrl, String coverUrl, int width, int height, String shareBaseUrl) {
        if (cancelled) {
            return;
        }

        StringBuilder builder = new StringBuilder();

        String _shareBaseUrl = AppEnvironment.getInstance().getTextConfig().getString(10014);
        if (!TextUtils.isEmpty(_shareBaseUrl)) {
            shareBaseUrl = _shareBaseUrl;
        } else if (StringUtils.isEmpty(shareBaseUrl)) {
            shareBaseUrl = SHARE_BASE_URL;
        }

        if (!StringUtils.isEmpty(videoUrl) && !StringUtils.isEmpty(coverUrl)) {
            // Keeps only the part after "/v/", for example "a/v/abc" becomes "abc". If the marker
            // is absent, indexOf gives -1 and the first two characters are dropped. The cover URL
            // is cut the same way at "/p/".
            int videoUrlStart = videoUrl.indexOf("/v/");
            videoUrl = videoUrl.substring(videoUrlStart + 3, videoUrl.length());

            int coverUrlStart = coverUrl.indexOf("/p/");
            coverUrl = coverUrl.substring(coverUrlStart + 3, coverUrl.length());

            builder.append(shareBaseUrl)
                    .append("?url=")
                    .append(StringUtils.urlEncode(videoUrl))
                    .append("&cover=")
                    .append(StringUtils.urlEncode(coverUrl))
                    .append("&w=")
                    .append(String.valueOf(width))
                    .append("&h=")
                    .append(String.valueOf(height));
        }

        // This is the empty string when either uploaded URL is empty.
        String url = builder.toString();

        // The result is filed under the orientation in force when it arrived, so portrait and
        // landscape results can coexist.
        if (portrait) {
            portraitResult = new ShareResult(filePath, url, bitmap);
        } else {
            landscapeResult = new ShareResult(filePath, url, bitmap);
        }

        listener.onShareResult(shareChannel, filePath, url, bitmap);
        resultReady = true;
        processing = false;
    }

    @Override
    public boolean confirmShare(boolean portraitResult) {
        if (portraitResult) {
            return this.portraitResult != null;
        }
        return this.landscapeResult != null;
    }

    @Override
    public void setSharing(boolean portrait) {
        this.portrait = portrait;
    }

    @Override
    public String getShareLink() {
        if (portrait) {
            return portraitResult.filePath;
        }
        return landscapeResult.filePath;
    }

    @Override
    public String getShareTitle() {
        if (portrait) {
            return portraitResult.coverPath;
        }
        return landscapeResult.coverPath;
    }

    @Override
    public Bitmap getShareBitmap() {
        if (portrait) {
            return portraitResult.coverBitmap;
        }
        return landscapeResult.coverBitmap;
    }

    @Override
    public boolean isShareEnabled() {
        return processing;
    }

    @Override
    public void onFailed() {
        listener.onShareComplete();
        processing = false;
    }

    /**
     * Builds an .mp4 path with a generated name inside the save directory, creating the directory
     * first.
     */
    File createOutputFile() {
        String outputName = FileUtils.generateFileName();
        String outputDir = FileUtils.getSaveDir(true);
        StringUtils.mkdirs(outputDir);
        String outputFile = outputDir + "/" +  outputName + ".mp4";

        return new File(outputFile);
    }

    /**
     * Holds one finished share: the saved video path, the share URL (stored as coverPath) and the
     * frame bitmap.
     */
    private static class ShareResult {
        private String filePath;
        private String coverPath;
        private Bitmap coverBitmap;

        public ShareResult(String filePath, String coverPath, Bitmap coverBitmap) {
            this.filePath = filePath;
            this.coverPath = coverPath;
            this.coverBitmap = coverBitmap;
        }
    }
}
