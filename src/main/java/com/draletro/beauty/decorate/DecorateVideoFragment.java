/*
 * Drives the video decorate screen: it takes the recorded clip's path and flags from arguments or
 * saved state, embeds a VideoPlayerFragment for preview and a DecorateSoundFragment tool panel,
 * and lets the user pick music, mute the clip's own sound, save and share. processVideoSave
 * chooses the save route: a plain file copy (rotated through FFmpegCommands when phoneOrigDegrees
 * is positive), a GifEncoder, or a RecordController (FFmpegRecorder or VideoRecorder) that mixes
 * the cover bitmap, music and watermark. The routes report back through onSaveSuccess or
 * onSaveFailed, which clear mediaProcessor and savingInProgress, report timing and post view
 * updates to mainHandler. mixAudioPath and silent are state shared between the sound callbacks and
 * the save and share paths. Sharing goes either through a system share of videoPath or through
 * shareGenerator, with shareProgressView showing generation progress.
 */
package com.draletro.beauty.decorate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.lemon.base.config.FeatureSwitch;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.ffmpeg.FFmpegCommands;
import com.lemon.faceu.common.ffmpeg.GifEncoder;
import com.lemon.faceu.common.ffmpeg.FFmpegRecorder;
import com.lemon.faceu.common.fufilter.WaterMarkFilter;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.openglfilter.audio.RecordController;
import com.lemon.faceu.openglfilter.audio.VideoRecorder;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.activity.VideoPlayerFragment;
import com.draletro.beauty.basisplatform.appsetting.AppSettings;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.datareport.camera.CameraReportManager;
import com.draletro.beauty.gallery.data.GalleryManager;
import com.draletro.beauty.share.ShareHelper;
import com.draletro.beauty.share.ShareListView;
import com.draletro.beauty.share.ShareView;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.draletro.beauty.view.ShareProgressAutoView;
import com.lm.components.share.Sharer;
import com.lm.components.share.ShareType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class DecorateVideoFragment extends DecorateFragment implements
        VideoPlayerFragment.Listener, DecorateSoundFragment.SoundStateListener, ShareResultCallback {
    static final String TAG = "FragmentDecorate.Video";
    /**
     * Path of the music picked in the audio panel; null or empty means no music. Only onExtraEvent
     * sets it, and save, share and shouldConfirmExit read it.
     */
    String mixAudioPath;
    /**
     * Starts empty rather than null so the emptiness check in saveVideoAsync holds before
     * onCreateView fills it from arguments or saved state.
     */
    String videoPath = "";
    VideoPlayerFragment videoFragment;
    /**
     * The encoder running the current save, or null when none runs. onSaveSuccess, onSaveFailed
     * and onStopSaving reset it, and processCallback checks its type to choose between the FFmpeg
     * fallback and a plain failure.
     */
    RecordController mediaProcessor = null;
    private Button playButton;
    /**
     * True when the clip's own sound is muted, set by onOriginalSoundChanged; the MP4 encoders,
     * the share generator and isBitmapEmptyAndNoAudio all read it.
     */
    private boolean silent = false;
    private ShareProgressAutoView shareProgressView;
    private TextView progressText;
    private View progressCloseView;

    /**
     * -1 means not measured. doSave stamps the start, the save callbacks store the elapsed
     * milliseconds, and collectReportData puts -1 back after reporting it once.
     */
    private long saveStartTime = -1;
    private long saveDuration = -1;
    /**
     * Restored from arguments or saved state; when false, onExtraEvent still records the music
     * path but leaves the sound panel's selection alone.
     */
    private boolean mixAudio = false;
    private DecorateShareController shareGenerator = new VideoShareController(this);
    private boolean isGif;
    /**
     * A value of 3 shows the watermark view in onStart and forces a watermark in doSave.
     */
    private int gridId;
    /**
     * When true, the encoders get no watermark filter or text, except that a forced watermark
     * still applies on the VideoRecorder route.
     */
    private boolean watermarkAlreadyAdded;
    /**
     * Defaults to 0 when not passed in; it goes to the share progress view and into every report
     * built by collectReportData.
     */
    private int videoDuration = 0;

    /**
     * One callback is shared by each RecordController started here, so its outcome always lands in
     * onSaveSuccess, onSaveFailed or the FFmpeg fallback.
     */
    RecordController.Callback processCallback = new RecordController.Callback() {
        @Override
        public void onSuccess(String audioPath) {

            // An empty output path is treated as a failed save, so it takes the same fallback or
            // failure route as a real error.
            if (StringUtils.isEmpty(audioPath)) {
                onFailed();
                return;
            }

            Logger.i(TAG, "save video onLoadAudioInfosSuccess:%s", audioPath);
            onSaveSuccess(audioPath, false);
        }

        @Override
        public void onFailed() {
            // A VideoRecorder failure runs ffmpegFallback, which reruns the same save with the
            // FFmpeg encoder; only other processor types end the save as failed here.
            if (mediaProcessor instanceof VideoRecorder) {
                ffmpegFallback.run();
                return;
            }
            onSaveFailed();
        }
    };

    /**
     * The running codec save again through FFmpeg.
     */
    private Runnable ffmpegFallback;

    @Override
    public void onStart() {
        super.onStart();

        // Only gridId 3 with a decorate flag other than "empty" shows the watermark view, posted
        // on mainHandler 10 ms later; every other case hides it right away.
        boolean showDecorateMarkIfDialog = gridId == 3;
        if (showDecorateMarkIfDialog &&
                !"empty".equals(AppSettings.getDecorateFlag())) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    watermarkView.setVisibility(View.VISIBLE);
                }
            }, 10);
        } else {
            watermarkView.setVisibility(View.GONE);
        }

        // Runs on every start; initToolFragment reuses an attached tool fragment, so repeated
        // starts don't stack copies.
        initToolFragment();
        fragmentStarted = true;
    }

    /**
     * Reuses a DecorateSoundFragment already in fl_fragment_tool, such as one the FragmentManager
     * restored, and otherwise creates one with mediaType and screenRatio as arguments. Either way
     * decorateController ends up set, so setType(0) runs on the current panel.
     */
    void initToolFragment() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentById(R.id.fl_fragment_tool) == null) {
            decorateController = new DecorateSoundFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("decorate_type", mediaType);
            arguments.putFloat("content_ratio", screenRatio);
            decorateController.setArguments(arguments);
            FragmentTransaction fragTransaction = manager.beginTransaction();
            fragTransaction.replace(R.id.fl_fragment_tool, decorateController);
            fragTransaction.commit();
        } else {
            decorateController = ((DecorateSoundFragment)
                    manager.findFragmentById(R.id.fl_fragment_tool));
        }

        if (decorateController != null) {
            decorateController.setType(0);
        }
    }

    @Override
    public void onCreate(Bundle save) {
        // Set before super.onCreate runs; onDecorateReady auto-saves only for types 0 and 2, and
        // initToolFragment hands the value to the tool panel.
        mediaType = 0;
        super.onCreate(save);

        // Saved state takes priority over arguments. A restored instance whose clip file no longer
        // exists calls finish, yet the fields below are still read.
        if (save != null) {
            if (!FileUtils.exists(save.getString("video_path"))) {
                finish();
            }

            recordIntroFrom = save.getInt("record_intro_from", 0);
            isGif = save.getBoolean("is_Gif", false);
            gridId = save.getInt("grid_id", 0);
            watermarkAlreadyAdded = save.getBoolean("is_watermark_already_add", false);
            mixAudio = save.getBoolean("is_mix_audio", false);
            videoDuration = save.getInt("video_duration", 0);
        } else if (getArguments() != null) {
            isGif = this.getArguments().getBoolean("is_Gif", false);
            recordIntroFrom = this.getArguments().getInt("record_intro_from", 0);
            gridId = getArguments().getInt("grid_id", 0);
            watermarkAlreadyAdded = getArguments().getBoolean("is_watermark_already_add", false);
            mixAudio = getArguments().getBoolean("is_mix_audio", false);
            videoDuration = getArguments().getInt("video_duration", 0);
        }

        CameraReportManager.INSTANCE().reportSource = "1";
        // The music panel hides the bottom bar, mutes and pauses the preview while it is shown and
        // resumes the preview when hidden. Its action results reach onExtraEvent with the music
        // path as text and the name as extra.
        decorateBar = new AudioChooseManager(getChildFragmentManager(), R.id.fl_frag_decorate_music, new AudioChooseManager.OnPanelVisibilityListener() {
            @Override
            public void onPanelVisibilityChanged(boolean show) {
                setBottomBarVisible(!show);

                if (videoFragment != null) {
                    videoFragment.setSilent(show);
                    if (show) {
                        videoFragment.pause();
                    } else {
                        videoFragment.onResume();
                    }
                }
            }
        }, new DecorateActionCallback() {
            @Override
            public void onActionResult(int result, String text, String extra) {
                DecorateVideoFragment.this.onExtraEvent(result, text, extra);
            }

            @Override
            public void onActionDone() {
                DecorateVideoFragment.this.onDecorateActionDone();
            }
        });
        // Restoring only after the panel object exists lets it take back its own saved selection.
        if (save != null) {
            decorateBar.onRestoreState(save);
        }

        // Reports entry to the share page only for long videos; other videos report it in
        // onPrepareStep.
        reportShareEnter();
    }

    @Override
    protected SharePanelCallback createShareStats() {
        return new LongVideoShareStatus(isLongVideo);
    }

    @Override
    protected void disableButtons() {
        super.disableButtons();
        // playButton comes from initSubclassViews, so this relies on the views having been bound
        // first.
        playButton.setEnabled(false);
    }

    @Override
    protected void enableButtons() {
        super.enableButtons();
        playButton.setEnabled(true);
        // The tool overlay returns to full opacity only once a preview player exists.
        if (videoFragment != null) {
            decorateController.setOverlayAlpha(1.0f);
        }
    }

    @Override
    protected void onNextStep() {
        onSystemShare();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys during playback return false, reporting them unhandled, before the share
        // cancel or the base handling can consume them.
        if (videoFragment != null && videoFragment.isPlaying() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            return false;
        }

        // Any other key while shareGenerator reports sharing enabled cancels the share and is
        // consumed, so back doesn't leave the screen mid-generation.
        if (shareGenerator.isShareEnabled()) {
            shareGenerator.cancel();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDecorateReady() {
        // With the "save_video" switch on, no automatic copy is made.
        if (FeatureSwitch.INSTANCE.check("save_video")) {
            return;
        }

        // Media types 0 and 2 get an automatic save 50 ms after the decoration is ready;
        // saveVideoAsync then moves the work off the main thread.
        if (mediaType == 0 || mediaType == 2) {
            // 自动存一份
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "automatic save video");
                    saveVideoAsync();
                }
            }, 50);
        }
    }

    /**
     * Runs as an IO-priority task. A non-zero phoneOrigDegrees goes through saveRotatedVideo,
     * otherwise the clip is copied to a new file, and every result reaches onSaveSuccess with
     * fromAutoSave true or onSaveFailed. An empty videoPath only logs a warning, and no save
     * callback fires then.
     */
    private void saveVideoAsync() {
        if (!StringUtils.isEmpty(videoPath)) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Negative degrees also go to saveRotatedVideo, which treats them like zero
                    // and copies.
                    if (phoneOrigDegrees != 0) {
                        saveRotatedVideo(phoneOrigDegrees);
                    } else {
                        String newVideoPath = copyVideoToPath(null);
                        if (!StringUtils.isEmpty(newVideoPath)) {
                            onSaveSuccess(newVideoPath, true);
                        } else {
                            onSaveFailed();
                        }
                    }
                }
            }, "automatic save video", ThreadPriority.IO);

        } else {
            Logger.w(TAG, "saveVideo: mVideoPath is Empty");
        }
    }

    /**
     * Creates the save directory if needed and returns saveDir/generatedName.mp4; doSave builds
     * the same path without the extension.
     */
    String buildOutputPath() {
        String file = FileUtils.generateFileName();
        String saveDir = FileUtils.getSaveDir(true);
        StringUtils.mkdirs(saveDir);
        return saveDir + "/" + file + ".mp4";
    }

    /**
     * deg of 0 or less (e.g. -90) skips rotation and copies the file. Otherwise FFmpeg rotates
     * into outputVideoPath, and a failed rotation falls back to an unrotated copy at that same
     * path, so the save still succeeds when the copy does.
     */
    void saveRotatedVideo(int deg) {
        final String outputVideoPath = buildOutputPath();
        if (deg <= 0) {
            String newVideoPath = copyVideoToPath(outputVideoPath);
            if (!StringUtils.isEmpty(newVideoPath)) {
                onSaveSuccess(newVideoPath, true);
            } else {
                onSaveFailed();
            }
            return;
        }

        FFmpegCommands.getInstance().rotateVideo(videoPath, outputVideoPath, deg, new FFmpegCommands.Callback() {
            @Override
            public void onSuccess() {
                onSaveSuccess(outputVideoPath, true);
            }

            @Override
            public void onFailed() {
                String newVideoPath = copyVideoToPath(outputVideoPath);
                if (!StringUtils.isEmpty(newVideoPath)) {
                    onSaveSuccess(newVideoPath, true);
                } else {
                    onSaveFailed();
                }
            }
        });
    }

    /**
     * A null or empty target gets a fresh buildOutputPath. Returns the target path on success and
     * null when the copy throws IOException, which every caller treats as a failed save.
     */
    String copyVideoToPath(String toPath) {
        if (StringUtils.isEmpty(toPath)) {
            toPath = buildOutputPath();
        }

        try {
            FileUtils.copyFile(new File(videoPath), new File(toPath));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return toPath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle save) {
        // Arguments are read first and saved state then overrides both fields, so a restored
        // instance keeps the path it saved.
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoPath = bundle.getString("video_path");
            watermarkAlreadyAdded = bundle.getBoolean("is_watermark_already_add", false);
        }

        if (save != null) {
            videoPath = save.getString("video_path");
            watermarkAlreadyAdded = save.getBoolean("is_watermark_already_add", false);
        }

        // Both calls read videoPath, so they must follow the assignments above; loadVideoRatio
        // sets screenRatio, which initToolFragment and showVideoFragment later pass on as
        // content_ratio.
        bindVideoInfo();
        loadVideoRatio();
        return super.onCreateView(inflater, container, save);
    }


    @Override
    public void onSaveInstanceState(Bundle save) {
        // Writes the keys that onCreate and onCreateView read back on recreation.
        save.putString("video_path", videoPath);
        save.putBoolean("is_video_save", videoSaved);
        save.putBoolean("is_Gif", isGif);
        save.putBoolean("is_mix_audio", mixAudio);
        save.putInt("grid_id", gridId);
        save.putBoolean("is_watermark_already_add", watermarkAlreadyAdded);
        save.putInt("video_duration", videoDuration);
        super.onSaveInstanceState(save);
    }

    @Override
    public void initSubclassViews(View view) {
        playButton = (Button) view.findViewById(R.id.btn_play);
        musicButton.setVisibility(View.GONE);
        // User config entry 199 (default 1) equal to 1 shows the wallpaper red point.
        if (AppEnvironment.getInstance().getUserConfig().getInt(199, 1) == 1) {
            wallpaperRedPoint.setVisibility(View.VISIBLE);
        }
        // Tapping play restarts the preview and the chosen music's preview together.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFragment.play();
                decorateBar.playPreview();
            }
        });
    }

    /**
     * Null when there is no tool controller; a null cover is one condition for copying the clip
     * without re-encoding in processVideoSave.
     */
    Bitmap captureCoverBitmap() {
        if (decorateController != null) {
            return decorateController.getCoverBitmap();
        }

        return null;
    }

    @Override
    public void prepareDecorate() {
        showVideoFragment(videoPath);
    }

    /**
     * Reuses a player already in fl_decorate_video, for example after recreation; the path and
     * ratio only reach a newly created player.
     */
    void showVideoFragment(String path) {
        FragmentManager fm = getChildFragmentManager();
        videoFragment = (VideoPlayerFragment) fm.findFragmentById(R.id.fl_decorate_video);
        if (videoFragment != null) {
            return;
        }

        videoFragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("video_path", path);
        bundle.putFloat("content_ratio", screenRatio);
        videoFragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_decorate_video, videoFragment, null);
        transaction.commit();
    }

    /**
     * May run off the main thread, e.g. from saveVideoAsync's IO task, so state is reset here and
     * views are touched only in posts to mainHandler, each skipped once the fragment has no
     * activity.
     */
    private void onSaveFailed() {
        Logger.i(TAG, "save video fail");
        saveDuration = System.currentTimeMillis() - saveStartTime;
        reportSaveEvent();
        savingInProgress = false;
        mediaProcessor = null;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                enableButtons();
                resetSharing();
                dismissTips(0);
                showTip(getString(R.string.str_save_failed), getResources().getColor(R.color.red), 2000, false);
                loadingIndicator.hide();
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setSavedState(false);
            }
        });

        // Save and next become clickable again 500 ms after the failure, after the tip and the
        // reset button state are posted.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                saveButton.setClickable(true);
                nextButton.setClickable(true);
            }
        }, 500);
    }

    /**
     * Marks the video saved and passes the file to FileUtils.scanFile before the view update. On
     * the main thread it resumes the preview and music preview only when active, swaps the loading
     * indicator for the saved-state button, calls finishAfterDelay, and shows the extra success
     * display only for automatic saves.
     */
    protected void onSaveSuccess(final String filePath, final boolean fromAutoSave) {
        Logger.i(TAG, "save video success, filePath:%s", filePath);
        saveDuration = System.currentTimeMillis() - saveStartTime;
        reportSaveEvent();
        savingInProgress = false;
        mediaProcessor = null;
        videoSaved = true;
        FileUtils.scanFile(AppEnvironment.getInstance().getContext(), filePath);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                enableAfterRecommend();
                if (videoFragment != null && isActive()) {
                    videoFragment.resume();
                }
                if (isActive()) {
                    decorateBar.playPreview();
                }

                dismissTips(1000);
                if (saveButton != null) {
                    loadingIndicator.hide();
                    saveButton.setVisibility(View.VISIBLE);
                    saveButton.setSavedState(true);
                    finishAfterDelay();

                    if (fromAutoSave) {
                        saveButton.showSaveSuccess(true);
                    }
                }

                // The success tip appears only for a non-empty path.
                if (!StringUtils.isEmpty(filePath)) {
                    showTip(getString(R.string.str_save_success_click_back), getResources().getColor(R.color.black), 2000, true);
                }
            }
        });
    }

    /**
     * Skipped once detached; otherwise the share panel opens with the current cover, and next and
     * save become clickable again after onPrepareStep locked next.
     */
    void shareVideo(String reportJson) {
        if (getActivity() == null) {
            return;
        }

        openShareView(captureCoverBitmap(), reportJson);
        nextButton.setClickable(true);
        saveButton.setClickable(true);

    }

    void openShareView(Bitmap bmp, String reportJson) {
        // The cover bitmap reaches the share flow through the DecorateManager singleton, not
        // through a bundle.
        DecorateManager.getInstance().setBitmap(bmp);

        Bundle bundle = new Bundle();
        bundle.putInt("send_type", sendType);
        bundle.putString("video_path", videoPath);
        bundle.putString("mix_audio", mixAudioPath);
        bundle.putInt("send_exit", sendExit);
        bundle.putBoolean("is_silent", silent);
        bundle.putInt("phoneDirection", phoneDirection);
        bundle.putInt("phoneOrigDegress", phoneOrigDegrees);
        bundle.putBoolean("is_video_save", videoSaved);
        bundle.putString("choosed_media_describe_text", getTextContent());
        bundle.putLong("effect_id", effectId);
        bundle.putBoolean("is_video_share", true);
        bundle.putBoolean("is_watermark_already_add", watermarkAlreadyAdded);
        bundle.putString("report_collection_json", reportJson);
        bundle.putBoolean("is_long_video", isLongVideo);

        // ShareView is inflated from its ViewStub on first use only; later calls reuse it and its
        // click listener, then show it.
        if (shareView == null) {
            shareView = (ShareView) ((ViewStub) rootView.findViewById(R.id.rl_choose_share)).inflate();
            shareView.setShareItemList(getShareItems());
            shareView.setShareClickListener(new ShareListView.OnShareClickListener() {
                @Override
                public void onShareClick(final Sharer sharer) {
                    recordShareType(sharer.getShareType());
                    shareStats.enableShareType(sharer.getShareType());

                    // The system share type takes the raw file route through onNextStep; every
                    // other type goes through generation in shareWithProgress.
                    if (sharer.getShareType() == ShareType.SHARE_TYPE_SYSTEM) {
                        onNextStep();
                        return;
                    } else {
                        shareWithProgress(sharer);
                    }
                }

                // Stores a code for the chosen share type under "decorate_share_icon_type": 1 to 5
                // for the five listed types in the order they appear, 0 for any other.
                private void recordShareType(ShareType shareType) {
                    switch (shareType) {
                        case SHARE_TYPE_WECHAT:
                            AppEnvironment.getInstance().getPreferences().setInt("decorate_share_icon_type", 1);
                            break;
                        case SHARE_TYPE_WECHATTIMELINE:
                            AppEnvironment.getInstance().getPreferences().setInt("decorate_share_icon_type", 2);
                            break;
                        case SHARE_TYPE_TECENTQQ:
                            AppEnvironment.getInstance().getPreferences().setInt("decorate_share_icon_type", 3);
                            break;
                        case SHARE_TYPE_QZONE:
                            AppEnvironment.getInstance().getPreferences().setInt("decorate_share_icon_type", 4);
                            break;
                        case SHARE_TYPE_WEIBO:
                            AppEnvironment.getInstance().getPreferences().setInt("decorate_share_icon_type", 5);
                            break;
                        default:
                            AppEnvironment.getInstance().getPreferences().setInt("decorate_share_icon_type", 0);

                    }
                }
            });
        }

        shareView.show();
    }

    /**
     * When shareGenerator.confirmShare(silent) returns false, the progress views are inflated
     * once, the video is generated, and the sharer posts the generator's link, title and bitmap
     * once progress finishes. When it returns true, setSharing(silent) runs and the sharer posts
     * right away.
     */
    private void shareWithProgress(final Sharer sharer) {
        final String title = getActivity().getString(R.string.share_video_title);
        if (!shareGenerator.confirmShare(silent)) {
            if (shareProgressView == null) {
                ((ViewStub) rootView.findViewById(R.id.vs_progress)).inflate();
                shareProgressView = (ShareProgressAutoView) rootView.findViewById(R.id.pb_share_generator_progress);
                shareProgressView.setParentView(rootView.findViewById(R.id.rl_progress));
                progressText = (TextView) rootView.findViewById(R.id.tv_video_generate);
                progressCloseView = rootView.findViewById(R.id.iv_share_generator_close);
            }

            // The listener is replaced on each call so onFinish shares through the sharer of this
            // tap, not an earlier one.
            shareProgressView.setProgressListener(new ShareProgressAutoView.ProgressListener() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFinish() {
                    Activity activity = getActivity();
                    // Progress can finish after the fragment is detached; then nothing is shared.
                    if (activity == null || !isAdded()) {
                        return;
                    }
                    sharer.shareImageAndText(shareGenerator.getShareLink(),
                            shareGenerator.getShareTitle(),
                            shareGenerator.getShareBitmap(),
                            title,
                            activity.getString(R.string.share_video_subtitle));
                }
            });

            progressCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing cancels generation and disables this share type in the share
                    // statistics.
                    shareGenerator.cancel();
                    shareStats.disableShareType(sharer.getShareType());
                }
            });

            progressText.setText(R.string.video_generate);
            // The duration (0 when it was never passed in) reaches the progress view before
            // generation starts.
            shareProgressView.setVideoDuration(videoDuration);
            shareGenerator.shareWithOptions(sharer, videoPath, null, mixAudioPath, silent, phoneOrigDegrees, phoneDirection);

        } else {
            shareGenerator.setSharing(silent);
            sharer.shareImageAndText(shareGenerator.getShareLink(),
                    shareGenerator.getShareTitle(),
                    shareGenerator.getShareBitmap(),
                    title,
                    getActivity().getString(R.string.share_video_subtitle));
        }

    }

    /**
     * Does nothing while inactive. Otherwise it locks the buttons, marks saving, releases the
     * music player, stamps saveStartTime and pauses the preview, then hands processVideoSave a
     * path without extension, which it finishes with .gif or .mp4. gridId 3 forces a watermark,
     * whose text comes from storage config entry 20080 (default "default").
     */
    @Override
    protected void doSave() {
        Logger.i(TAG, "start save video");

        if (!isActive()) {
            return;
        }
        disableButtons();
        savingInProgress = true;
        decorateBar.releaseMediaPlayer();
        saveStartTime = System.currentTimeMillis();
        DataReporter.report("video_decorate_save");

        // The face mode level is reported only when a face mode name is set.
        if (!StringUtils.isEmpty(faceModeName)) {
            Map<String, String> map = new HashMap<>();
            map.put(faceModeName, faceModeLevel);
            DataReporter.report("facelevelify_level_chosed_onsave", map);
        }

        if (videoFragment != null) {
            videoFragment.pause();
        }

        if (saveButton != null) {
            loadingIndicator.show();
            saveButton.startSaving();
            hideBottomControls();
        }

        String file = FileUtils.generateFileName();
        String saveDir = FileUtils.getSaveDir(true);
        StringUtils.mkdirs(saveDir);
        String localPath = saveDir + "/" + file;
        Bitmap bitmap = captureCoverBitmap();
        processVideoSave(localPath, (3 == gridId), bitmap, AppEnvironment.getInstance().getStorage().getConfig().getString(20080, "default"));
    }

    /**
     * Without music the clip is copied on the RxJava io scheduler and the boolean result is
     * handled on the main thread, while a thrown error is only logged. With music, an
     * FFmpegRecorder or VideoRecorder mixes it in with the fixed watermark text "empty", reporting
     * through processCallback.
     */
    void saveVideoWithMusicCopy(String localPath, Bitmap bitmap) {
        final String mp4Path = localPath + ".mp4";
        if (StringUtils.isEmpty(mixAudioPath)) {
            Observable.defer(new Callable() {
                @Override
                public Object call() throws Exception {
                    return buildCopySingle();
                }

                Observable<Boolean> buildCopySingle() {
                    final boolean bSuc = FileUtils.copyFileChecked(new File(videoPath), new File(mp4Path));
                    return Observable.just(bSuc);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(@NonNull Object result) throws Exception {
                            onResult((Boolean) result);
                        }

                        public void onResult(@NonNull Boolean bSuc) throws Exception {
                            if (bSuc) {
                                onSaveSuccess(mp4Path, true);
                            } else {
                                onSaveFailed();
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(@NonNull Object error) throws Exception {
                            onError((Throwable) error);
                        }

                        public void onError(@NonNull Throwable throwable) throws Exception {
                            Logger.d(TAG, throwable.getMessage());
                        }
                    });
        } else {
            if (CompatConfig.recordCompat.useFfmpegEncoder) {
                mediaProcessor = new FFmpegRecorder(videoPath, mp4Path, bitmap, mixAudioPath, silent, true, "empty", phoneDirection, phoneOrigDegrees);
            } else {
                WaterMarkFilter waterMarkFilter = watermarkAlreadyAdded ? null : new WaterMarkFilter("empty", phoneDirection);
                mediaProcessor = new VideoRecorder(videoPath, bitmap, mixAudioPath, mp4Path, silent, true, waterMarkFilter, phoneOrigDegrees);
            }
            mediaProcessor.setCallback(processCallback);
            mediaProcessor.start();
        }
    }

    /**
     * copyVideoDirectly needs no forced watermark, no cover bitmap, no music and the sound not
     * muted. Example: gridId 0, no decoration, no music, sound on gives saveVideoAsync; the same
     * clip with silent true builds an encoder instead. GIF output always uses GifEncoder, whatever
     * copyVideoDirectly says.
     */
    void processVideoSave(String localPath, boolean forceWatermark, Bitmap bitmap, final String decorateText) {
        boolean copyVideoDirectly = !forceWatermark && isBitmapEmptyAndNoAudio(bitmap);
        if (isGif) {
            String gifPath = localPath + ".gif";
            mediaProcessor = new GifEncoder(videoPath, null, gifPath, false);

        } else {
            String mp4Path = localPath + ".mp4";
            if (CompatConfig.recordCompat.useFfmpegEncoder) {
                if (copyVideoDirectly) {
                    saveVideoAsync();
                } else {
                    // On the FFmpeg route the text is dropped whenever the watermark is already
                    // added, even when forceWatermark is true.
                    final String textToUse = watermarkAlreadyAdded ? null : decorateText;
                    mediaProcessor = new FFmpegRecorder(videoPath, mp4Path, bitmap, mixAudioPath, silent, true, textToUse, phoneDirection, phoneOrigDegrees);
                }
            } else {
                if (copyVideoDirectly) {
                    saveVideoAsync();
                } else {
                    // On the codec route the filter is skipped only when the watermark is already
                    // added and not forced; gridId 3 with watermarkAlreadyAdded true still gets
                    // one.
                    WaterMarkFilter waterMarkFilter = watermarkAlreadyAdded && !forceWatermark ? null : new WaterMarkFilter(decorateText, phoneDirection);
                    mediaProcessor = new VideoRecorder(videoPath, bitmap, mixAudioPath, mp4Path, silent, true, waterMarkFilter, phoneOrigDegrees);
                    // Where the device's codec path can't write the video, FFmpeg encodes from now
                    // on, as the recorder switches after a codec failure, and this save goes on
                    // through it.
                    ffmpegFallback = new Runnable() {
                        @Override
                        public void run() {
                            Logger.e(TAG, "video recorder failed, use ffmpeg encoder from now on");
                            // The rerun reuses this call's captured arguments, so it writes to the
                            // same localPath with the same bitmap and text, and the flag set first
                            // sends it down the FFmpeg branch.
                            CompatConfig.recordCompat.useFfmpegEncoder = true;
                            processVideoSave(localPath, forceWatermark, bitmap, decorateText);
                        }
                    };
                }
            }
        }

        // Direct copies go through saveVideoAsync and need no processor; the condition keeps any
        // leftover mediaProcessor from being started for them.
        if (mediaProcessor != null && (isGif || !copyVideoDirectly)) {
            mediaProcessor.setCallback(processCallback);
            mediaProcessor.start();
        }
    }

    /**
     * silent true makes this false, so a muted clip is re-encoded rather than copied.
     */
    private boolean isBitmapEmptyAndNoAudio(Bitmap bitmap) {
        return bitmap == null &&
                StringUtils.isEmpty(mixAudioPath) && !silent;
    }

    @Override
    protected void onPrepareStep() {
        // collectReportData resets saveDuration, so only the first report built after a save
        // carries its time.
        JSONObject json = collectReportData(2);
        String reportJson = json.toString();

        if (isLongVideo) {
            DataReporter.report("long_video_enter_share_page", collectReportData(2), ReportChannel.TOUTIAO);
        } else {
            DataReporter.reportEvent("video_enter_share_page", json, ReportChannel.TOUTIAO);
            DataReporter.report("video_decorate_send");
        }

        // Next stays unclickable until shareVideo re-enables it. User config entry 20198 is set to
        // 0, and entry 20237 too for a non-long video with a non-zero sendType.
        nextButton.setClickable(false);
        AppEnvironment.getInstance().getUserConfig().setInt(20198, 0);
        if (!isLongVideo && sendType != 0) {
            AppEnvironment.getInstance().getUserConfig().setInt(20237, 0);
        }
        wallpaperGuideTips.setVisibility(View.GONE);
        shareVideo(reportJson);
    }

    @Override
    protected void onSystemShare() {
        // Unlike onPrepareStep this reports entry for long videos too, then shares the videoPath
        // file as video/mp4, with shareController created only on first use.
        DataReporter.reportEvent("video_enter_share_page", collectReportData(2), ReportChannel.TOUTIAO);
        AppEnvironment.getInstance().getUserConfig().setInt(20198, 0);
        if (!isLongVideo && sendType != 0) {
            AppEnvironment.getInstance().getUserConfig().setInt(20237, 0);
        }
        wallpaperGuideTips.setVisibility(View.GONE);
        if (shareController == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("phoneDirection", phoneDirection);
            bundle.putInt("phoneOrigDegress", phoneOrigDegrees);
            shareController = ShareHelper.createController(bundle);
        }
        shareFile();
    }


    private void shareFile() {
        ShareHelper.shareFile(getContext(), videoPath, "video/mp4");
    }

    @Override
    protected void onStopSaving() {
        // Stops a running encoder before the player is released and the base class handles the
        // rest; nulling it marks that no save is running.
        if (mediaProcessor != null) {
            mediaProcessor.stop();
            mediaProcessor = null;
        }

        if (videoFragment != null) {
            videoFragment.release();
        }

        super.onStopSaving();
    }

    @Override
    protected void onFragmentInvisible(BaseFragment currentFragment) {
        Logger.i(TAG, "onFragmentInVisible");
        super.onFragmentInvisible(currentFragment);
        // Pauses preview and music while hidden; onFragmentVisible plays both again.
        if (videoFragment != null) {
            videoFragment.pause();
        }

        if (decorateBar != null) {
            decorateBar.onPause();
        }
    }

    @Override
    protected void onFragmentVisible() {
        Logger.i(TAG, "onFragmentVisible");
        super.onFragmentVisible();
        if (videoFragment != null) {
            videoFragment.play();
        }

        if (decorateBar != null) {
            decorateBar.onResume();
        }
    }

    @Override
    protected void hideTopControls() {
        super.hideTopControls();
    }

    @Override
    protected void showTopControls() {
        super.showTopControls();
    }

    @Override
    public void showPlayButton() {
        // Player listener callbacks: the play button shows when the player asks for it and hides
        // once playback starts or the player is released.
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void started() {
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void released() {
        playButton.setVisibility(View.GONE);
    }

    @Override
    boolean shouldConfirmExit() {
        // A chosen music track is enough to ask for exit confirmation, whatever the base class
        // decides.
        return !StringUtils.isEmpty(mixAudioPath) || super.shouldConfirmExit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_decorate_video;
    }

    @Override
    void sendDecorateParams(HashMap<String, String> map) {
        // Without a tool controller the music entry is a fixed placeholder. The duration comes
        // from DisplayUtils in milliseconds and is rounded to whole seconds: 15400 gives 15s,
        // 15600 gives 16s.
        if (decorateController == null) {
            map.put("音乐", "无");
        } else {
            map.put("音乐", decorateBar.getSelectedMusic());
        }
        map.put("静音", silent ? "true" : "false");
        map.put("视频时长", Math.round((float)
                DisplayUtils.getVideoDuration(videoPath) / 1000) + "s");

        DataReporter.report("decorate_save_video_infoV2", map);

        ReportHelper.reportMusicUsage(decorateController != null,
                decorateBar.getSelectedMusic());
    }

    /**
     * screenRatio is width over height from the file's metadata, e.g. 720×1280 gives 0.5625. Any
     * exception, such as an unreadable file or missing metadata, falls back to screen width over
     * height, and the retriever is released in finally with release errors ignored.
     */
    void loadVideoRatio() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);

            int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            screenRatio = width / (float) height;
        } catch (Exception e) {
            Logger.i(TAG, "load video info onPreviewAudioFailed");
            screenRatio = (float) DisplayUtils.getScreenWidth() / DisplayUtils.getScreenHeight();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    void bindVideoInfo() {
        ReportHelper.reportDecorateParams(effectName, phoneDirection, fromMultiCamera, videoPath);
    }

    /**
     * true silences and pauses the preview, false plays it again, matching the music panel's
     * visibility handling.
     */
    @Override
    public void onSoundStateChanged(boolean enabled) {
        if (videoFragment != null) {
            videoFragment.setSilent(enabled);
            if (enabled) {
                videoFragment.pause();
            } else {
                videoFragment.play();
            }
        }

        hideWallpaperGuide();
    }

    @Override
    public void onOriginalSoundChanged(boolean mute) {
        // Stored so later saves and shares use it; the preview's mute state follows.
        silent = mute;

        if (videoFragment != null) {
            if (mute) {
                videoFragment.mute();
            } else {
                videoFragment.unmute();
            }
        }
        hideWallpaperGuide();
    }

    /**
     * With mixAudio on, an empty path (music cleared) notifies the sound panel with false and
     * deselects it, and a non-empty path notifies true and selects it. mixAudioPath is updated in
     * every case, null included.
     */
    @Override
    protected void onExtraEvent(int n, String musicPath, String musicName) {
        if (videoFragment != null && decorateController != null && mixAudio) {
            if (StringUtils.isEmpty(musicPath)) {
                ((DecorateSoundFragment) decorateController).notifyOriginalSoundChanged(false);
                ((DecorateSoundFragment) decorateController).setSoundSelected(false);
            } else {
                ((DecorateSoundFragment) decorateController).notifyOriginalSoundChanged(true);
                ((DecorateSoundFragment) decorateController).setSoundSelected(true);
            }
        }
        mixAudioPath = musicPath;
    }

    private void reportSaveEvent() {
        // Long videos report only long_video_save; other videos also run reportSaveParams. Each
        // collectReportData call consumes saveDuration.
        if (isLongVideo) {  // 来自长视频录制的
            DataReporter.reportEvent("long_video_save", collectReportData(2), ReportChannel.TOUTIAO);
        } else {
            reportSaveParams();
            DataReporter.reportEvent("video_save_video", collectReportData(2), ReportChannel.TOUTIAO);
        }
    }

    private void reportShareEnter() {
        if(isLongVideo) {
            DataReporter.reportEvent("long_video_enter_share_page", collectReportData(2), ReportChannel.TOUTIAO);
        }
    }

    @Override
    public String getReportTag() {
        return "1302_save_video_decorate_eye_level";
    }

    @Override
    public String getReportSource() {
        return "1304_save_video_decorate_face_level";
    }

    /**
     * Adds save_time and duration to the base report and then puts saveDuration back to -1, so a
     * save that took 1200 ms reports 1200 once and -1 afterwards. A failure while adding keys is
     * logged, and the base object is still returned.
     */
    @Override
    protected JSONObject collectReportData(int channelFlag) {
        JSONObject jsonObject = super.collectReportData(channelFlag);
        try {
            // 视频相关的一些信息
            jsonObject.put("save_time", saveDuration);
            jsonObject.put("duration", videoDuration);

            saveDuration = -1;
        } catch (Exception e) {
            Logger.e(TAG, "error at collectBaseReportData :" + e.getMessage());
        }

        return jsonObject;
    }

    @Override
    public void onPanelVisibilityChanged(boolean  show) {
        super.onPanelVisibilityChanged(show);
        // While the tool bar is showing, the wallpaper guide stays hidden so the two don't
        // overlap.
        if (decorateController != null && decorateController.isBarShowing()) {
            wallpaperGuideTips.setVisibility(View.GONE);
        }
    }

    /**
     * ShareResultCallback hooks: cancel, result and completion each act only on the progress views
     * that shareWithProgress inflates.
     */
    @Override
    public void cancel() {
        shareProgressView.cancelProgress();
    }

    @Override
    public void onShareResult(Sharer sharer, String title, String subtitle, Bitmap thumb) {
        shareProgressView.finish();
    }

    @Override
    public void onShareComplete() {
        // Posted to the GalleryManager task runner, it sets the failure text and stops the
        // progress view.
        GalleryManager.getTaskRunner().post(new Runnable() {
            @Override
            public void run() {
                progressText.setText(R.string.video_generate_failure);
                shareProgressView.stop();
            }
        });
    }
}
