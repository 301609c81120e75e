package com.draletro.beauty.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lemon.base.permission.PermissionCallback;
import com.lemon.base.permission.PermissionHelper;
import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.CountryInfo;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.event.FaceDetectEvent;
import com.lemon.faceu.common.event.ScreenTouchEvent;
import com.lemon.faceu.common.event.ThemeEvent;
import com.lemon.faceu.common.image.ImageConfig;
import com.lemon.faceu.common.image.ImageLoader;
import com.lemon.faceu.common.timing.LaunchTimeMonitor;
import com.lemon.faceu.common.permission.PermissionSettings;
import com.lemon.faceu.common.stats.AppStats;
import com.lemon.faceu.common.storage.SettingStore;
import com.lemon.faceu.common.storage.ad.model.AdContent;
import com.lemon.faceu.common.utils.ClickThrottle;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.common.utils.ScreenUtils;
import com.lemon.faceu.common.utils.SharedPrefsHelper;
import com.lemon.faceu.openglfilter.common.FilterCompat;
import com.lemon.faceu.openglfilter.encoder.MediaCodecEncoder;
import com.lemon.faceu.openglfilter.encoder.VideoEncoder;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUFilter;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.plugin.camera.grid.GridConfig;
import com.lemon.faceu.plugin.camera.grid.GridConfigProvider;
import com.lemon.faceu.plugin.camera.grid.GridManager;
import com.lemon.faceu.plugin.camera.grid.GridStatusView;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lemon.faceu.plugin.camera.capture.HqCaptureHelper;
import com.lemon.faceu.plugin.camera.misc.CameraViewUtil;
import com.lemon.faceu.plugin.camera.stats.CameraStatsReporter;
import com.lemon.faceu.plugin.camera.view.CompositionView;
import com.lemon.faceu.common.events.FilterChangeEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.exception.EncoderException;
import com.lemon.faceu.common.image.BitmapLoader;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.DelayedHandler;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.posture.state.PostureReport;
import com.draletro.beauty.camera.controller.main.animation.CameraAnimator;
import com.draletro.beauty.camera.controller.main.exposure.ExposureController;
import com.draletro.beauty.camera.controller.main.lifecycle.LifecycleHelper;
import com.draletro.beauty.camera.controller.main.permission.PermissionController;
import com.draletro.beauty.camera.controller.main.recorder.RecorderController;
import com.draletro.beauty.camera.controller.main.save.FastPhotoSaver;
import com.draletro.beauty.camera.controller.main.save.PictureSaveController;
import com.draletro.beauty.camera.controller.main.setting.CameraSettingCallback;
import com.draletro.beauty.camera.controller.main.setting.SettingController;
import com.draletro.beauty.camera.controller.main.setting.SettingControllerImpl;
import com.draletro.beauty.camera.controller.main.shutter.ShutterController;
import com.draletro.beauty.upload.CollectionUploader;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.data.LaunchInitManager;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.decorate.DecorateVideoFragment;
import com.draletro.beauty.decorate.PictureDecorateFragment;
import com.draletro.beauty.gallery.data.GalleryManager;
import com.draletro.beauty.gallery.data.MediaData;
import com.draletro.beauty.gallery.ui.GalleryEntryUI;
import com.lemon.faceu.common.util.BitmapUtils;
import com.draletro.beauty.mainpage.FragCameraCallback;
import com.draletro.beauty.mainpage.MainCameraPage;
import com.draletro.beauty.mainpage.TipView;
import com.draletro.beauty.report.CameraSessionReporter;
import com.draletro.beauty.report.FaceReportUtil;
import com.draletro.beauty.report.MediaCodecCrashReporter;
import com.draletro.beauty.report.ReportContext;
import com.draletro.beauty.share.ShareHelper;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.draletro.beauty.uimodule.base.FragmentHostActivity;
import com.draletro.beauty.uimodule.dialog.CommonDialog;
import com.draletro.beauty.uimodule.view.CircleImageView;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.draletro.beauty.util.SplitScreenUtils;
import com.draletro.beauty.view.CameraTypeView;
import com.draletro.beauty.webjs.WebJsManager;
import com.draletro.beauty.webjs.event.H5EntranceEvent;
import com.lm.camerabase.detect.DetectController;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.fucamera.capture.CaptureRequest;
import com.lm.fucamera.display.BeautyScheduler;
import com.lm.fucamera.display.Frame;
import com.lm.fucamera.display.FrameProcessor;
import com.lm.fucamera.display.RenderTarget;
import com.lm.fucamera.capture.CaptureEvent;
import com.lm.fucamera.camera.CameraInfo;
import com.lm.fucamera.render.FrameRender;
import com.lm.fucamera.render.NormalFrameRender;
import com.lm.facevision.FaceVisionManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SettingControllerImpl receives this instance in initView, so the fragment is the settings
 * controller's callback as well as the host of the preview, the shutter and the grid.
 */
public class MultiCameraFragment extends BaseCameraFragment
        implements CameraSettingCallback, MainCameraPage {
    static final String TAG = "MultiCameraFragment";
    static final int MODE_PHOTO = 1;
    static final int MODE_VIDEO = 2;
    static final int MODE_LONG_VIDEO = 3;
    static final int MODE_FAST_PHOTO = 4;
    static final int MODE_TIMELAPSE = 5;
    /**
     * Request code of the settings screen. Its result in onActivityResult clears pauseFlag, so
     * canHandleSetting can report true again while the page is active.
     */
    static final int ACTION_OPEN_SETTINGS = 12;
    protected static final int ACTION_OPEN_GALLERY = 14;
    public static final int REQUEST_CODE_SAVE_PHOTO = 8888;
    static final int ACTION_CLOSE_PREVIEW = 13;
    /**
     * Request code of the dialog shown by gridCallback.onComposeFailed. onActivityResult retries
     * the compose on RESULT_OK and restores the grid config for any other result.
     */
    public static final int REQUEST_CODE_COMPOSE_FAILED = 1001;
    public static final String RESTORE_EFFECT_BAR_KEY = "restore_effect_bar";
    /**
     * Photo capture status. true means a photo has been captured, false means not.
     */
    protected static boolean photoCapturedFlag;

    /**
     * Bundle key under which onSaveInstanceState stores mixAudio. initView reads it back with a
     * default of false, and jumpToVideoPreview forwards the value to the video preview.
     */
    private static final String MIX_AUDIO_KEY = "is_mix_audio";
    /**
     * Request code whose result in onActivityResult hands the main handler and this fragment to a
     * new ShareHelper.
     */
    private static final int REQUEST_CODE_DIALOG = 100;

    /**
     * Device direction of the latest capture. addMediaToGrid and addPhotoToGrid store it here so
     * that the preview bundles can carry it.
     */
    int phoneDirection;
    /**
     * Raw device degrees of the latest capture. It is read from the direction detector when a
     * recording starts and overwritten by addMediaToGrid or addPhotoToGrid. getMirrorRender turns
     * it into a direction.
     */
    int phoneOrigDegrees;
    protected boolean needBackFromDeepLink;
    /**
     * Host activity cast in onAttach. An activity that does not implement FragCameraCallback makes
     * onAttach throw. It supplies the entrance ad content used by showAdEffect.
     */
    FragCameraCallback hostCallback;
    /**
     * Selects the preview request codes. A value of 0 sends talkerId along and uses codes 2 and 4,
     * and any other value uses codes 1 and 3. initParams takes it from saved state, then from the
     * arguments, and falls back to 1.
     */
    int sendType;
    /**
     * Set to 1 by initParams and copied unchanged into both preview bundles.
     */
    int sendExit;
    protected SettingController settingController;
    /**
     * Set when a volume key or a touch-capture long press drove the shutter. While it is set,
     * onRecordStop leaves lastVolumeSource as that trigger recorded it. reportTakeVideo and
     * onPictureReady clear it again.
     */
    private boolean triggeredByKey;
    //视频保存路径
    private String videoPath;
    //视频录制开始时间点
    private long recordStartTime;
    /**
     * Full-screen view turned white and shown as a light source when the front camera takes a
     * flash picture. Capture results and leaving the page hide it again.
     */
    View frontLightView;
    //设备方向UI显示使用, 展示设备角度变化
    TextView phoneDirectionText;
    /**
     * Latest gallery item shown in the thumbnail. Its mediaId is compared with each newly queried
     * item, so the thumbnail reloads only when the item changes.
     */
    MediaData.MediaItem recentMediaItem;

    //record countdown
    private TextView countdownText;
    /**
     * Seconds still to display during a countdown. countdownCallback shows and then decrements the
     * value on each tick, and it captures once the value reaches 0.
     */
    int countdownValue;
    /**
     * Scale animation loaded on the first countdown tick and reused for every later tick and
     * countdown.
     */
    Animation countdownAnimation;
    /**
     * Timer of the current countdown. startCountdown builds a new one each time, and
     * resetCaptureViews, onFragmentInvisible and countdownCallback stop it.
     */
    DelayedHandler countdownTimer;
    //标记正在录制视频
    boolean isRecordingVideo;

    /**
     * Direction taken from the direction detector when a recording begins. It is passed to the
     * recorder, reported as the capture direction and handed to addMediaToGrid, and
     * getMirrorRender may overwrite it.
     */
    int recordDirection;
    //设备具体旋转角度
    int phoneRotationAngle;
    //录像开始时间
    protected long recordStartTimeMs;
    //录像时长
    protected long videoDuration;
    /**
     * True between onPanelShow and the next close of the filter panel. It makes closeFilterPanel
     * and closeFilterPanelNoAnim notify the shutter only once per opening.
     */
    private boolean panelShown;
    /**
     * Wall-clock start of the current capture session. Reports send the time since this start as
     * open_capture_time, and reportTakeVideo restarts it after each video.
     */
    protected long openCaptureStart;
    /**
     * Three seek bars for shape parameters, created lazily by showParamSeekBars the first time a
     * positive count arrives. They stay null until then.
     */
    SeekBar[] changeParamBars;
    TextView[] changeParamTexts;
    private View gridRootView;
    private View openGalleryView;
    private ImageView galleryButton;
    private CircleImageView galleryPreview;
    private ViewGroup galleryPreviewLayout;
    /**
     * True once a gallery thumbnail has been loaded. showAllControls then shows the preview layout
     * instead of the plain gallery button, and a failed bitmap sets it back to false.
     */
    private boolean hasGalleryPreview;
    private TipView tipView;
    private TextView cameraSettingText;
    GridStatusView gridStatusView;
    protected List<String> pendingPaths;
    /**
     * Optional helper for settings results and lifecycle. Every use of it here is guarded by a
     * null check.
     */
    private LifecycleHelper lifecycleHelper;
    private View baseLineView;
    private View bottomMaskView;
    /**
     * Source of the last photo trigger, for example "click_icon", "click_blank" or "click_volumn".
     * It is reported as pictureSource, and buildReportJson writes back whatever the session
     * reporter leaves in that field.
     */
    private String lastTriggerSource;
    /**
     * Source of the last video trigger, reported as videoSource. Like lastTriggerSource,
     * buildReportJson writes back the reporter's value after each build.
     */
    private String lastVolumeSource;
    /**
     * Set when a volume key or a touch-capture long press triggered the shutter. While it is set,
     * the shutter click paths do not overwrite lastTriggerSource with "click_icon".
     */
    private boolean volumeTriggered;
    /**
     * Filter face-mode name and level of the latest capture. Both go into the preview bundles, and
     * the level is stored as a string there.
     */
    String faceModeName;
    float faceModeLevel;
    /**
     * Fade animator of the top controls. startFadeOutAnimation starts it when a press-and-hold
     * clip begins, and resetAfterRecord cancels it.
     */
    ValueAnimator fadeAnimator;
    //保存拍照路径
    private String photoSavePath;
    private CompositionView compositionView;
    private CameraTypeView cameraTypeView;
    private ViewGroup recordTimesLayout;
    private TextView recordTimesText;
    private ImageView recordTimesPoint;
    private ExposureController exposureController;
    private PermissionController permissionController;
    private RecorderController recorderController;
    private CameraAnimator cameraAnimator;
    private PictureSaveController pictureSaveController;
    private EventListener galleryUpdateListener;
    /**
     * When true, onKeyDown swallows every key that got past the taking-picture and volume-block
     * checks. Nothing in this class sets it.
     */
    protected boolean keyLocked = false;
    protected boolean pendingRestore = false;
    /**
     * Mirrors the last value given to setTakingPicture. While it is true, onKeyDown swallows every
     * key and onKeyUp swallows every key except the release of a volume press.
     */
    private boolean isTakingPicture = false;
    /**
     * Conversation id forwarded to the previews when sendType is 0. It is reset to an empty string
     * when sendType falls back to 1.
     */
    String talkerId = "";
    //小窗配置
    public int gridId = 1;
    // 是否显示小窗配置页面
    boolean showStickerConfig = false;
    /**
     * True while the grid composes a video, from onComposeStart until a preview opens or the
     * compose fails. While it is set, flings do not change filters, the grid entry stays hidden,
     * and a return to the page keeps the controls hidden.
     */
    public boolean isComposing = false;
    /**
     * Gates both the gallery icon refresh and the grid entry. It starts out true and nothing in
     * this class changes it.
     */
    private boolean galleryEnabled = true;
    /**
     * While true, canHandleSetting reports false. A settings result (ACTION_OPEN_SETTINGS) clears
     * it.
     */
    private boolean pauseFlag = false;
    //标记录制视频录制开始点
    public long videoRecordMark = -1L;
    /**
     * Computed once in onCreate. With a status bar and the 3:4 ratio (cameraRatio 1), the dark
     * button style is used, just as for ratio 2.
     */
    private boolean hasStatusBarHeight = false;
    /**
     * While true and no deep-link activity is open, volume keys are swallowed in onKeyDown. A
     * result with request code 5 clears it.
     */
    private boolean volumeKeyBlocked = false;
    /**
     * Ratio label used in reports. onCreate derives it with convertRatioText, and changeRatio
     * replaces it with convertPreviewRecordTip.
     */
    protected String ratioText = "9:16";
    /**
     * Set when a volume key-down pressed the shutter, so that the matching key-up releases it.
     * Extra key-downs are swallowed while it is set. It is cleared on key-up, on becoming visible
     * and in resetCaptureViews.
     */
    boolean volumeKeyPressed = false;
    /**
     * Whether the press-and-hold video path is offered. checkRecordSupport, updateRecordSupport
     * and the encoder stop handler can turn it off.
     */
    boolean supportsVideo = true;
    /**
     * Set by the shutter's onPress and cleared when a picture starts or a recording stops.
     * isShutterPressed exposes it.
     */
    boolean shutterPressed = false;
    /**
     * Set to true in onFragmentVisible. When it is true on leaving the page, the filter panel is
     * closed without animation.
     */
    boolean isFragmentVisible = true;
    /**
     * Request code of the microphone permission prompt. A RESULT_OK result marks the permission
     * granted and reports the allow click, and any result clears the controller's dialogShowing
     * flag.
     */
    private final int REQUEST_CODE_MIC_PERMISSION = 292;
    /**
     * Recomputed on each fling as the inverse of isComposing. A fling changes the filter only when
     * this is true and no video is recording.
     */
    protected boolean allowFilterSlide = true;
    /**
     * Set whenever closeFilterPanel or closeFilterPanelNoAnim closes a panel that was shown.
     */
    public boolean needsRefresh = false;
    /**
     * Milliseconds from starting a capture to receiving its frame. It is reported as save_time and
     * then reset to -1 by reportTakePicture.
     */
    private long saveDurationMillis = -1L;
    /**
     * Whether the recorder already added a watermark, as reported by recorderCallback. It is
     * forwarded to the video preview.
     */
    protected boolean isWatermarkAdded = false;

    /**
     * Capture mode, 0: Photo, 1: Long video capture;
     */
    protected int captureMode = 0;
    /**
     * Set when an HD capture starts its beautify animation. The fast photo callback clears it.
     * When it is set on leaving the page, the controls are not hidden again; the flag is only
     * cleared.
     */
    private boolean hdCaptureAnimating = false;
    /**
     * True from startCountdown until the countdown captures or is cancelled. Taps, long presses,
     * the long-video shutter and key-downs are ignored while it is set.
     */
    private boolean isCountingDown = false;
    /**
     * Set once startRecord really started the recorder. Only a stop event that arrives while it is
     * set, with the page active and a reason other than RE_RECODE, is treated as a finished clip.
     * Leaving the page clears it.
     */
    private boolean waitingEncoderStop = false;
    /**
     * Set when a capture closed an expanded filter panel. restoreFilterAfterCapture then restores
     * the panel's selection once the preview returns, and clears the flag.
     */
    private boolean shouldRestoreFilter = false;
    /**
     * Set once a recorded clip has been accepted, and cleared again when the page becomes visible.
     * It blocks startLongVideo while the clip goes through composing.
     */
    private boolean videoJustRecorded = false;
    /**
     * Time at which the page last became visible. startLongVideo ignores requests made within 500
     * ms of this time.
     */
    private long visibleStartTime = 0L;

    /**
     * Called when a fast photo save finishes. It clears capture state, stops the thumbnail
     * animation and re-enables touch on the filter panel. On success it also loads the saved photo
     * as the gallery thumbnail with type 1 (image) and plays the scale animation. restorePreview
     * runs in both cases.
     */
    private FastPhotoSaver.Callback fastPhotoCallback = new FastPhotoSaver.Callback() {
        @Override
        public void onSaveFinished(boolean success, String originalPath, String path) {
            pictureSaveController.resetState();
            setTakingPicture(false);
            resetCaptureViews();
            cameraAnimator.stopAnimation(galleryPreviewLayout);
            hdCaptureAnimating = false;
            if (success) {
                loadGalleryThumbnail(path, 1);
                cameraAnimator.playScaleAnimation(galleryPreviewLayout);
            }
            if (filterPanel != null) {
                filterPanel.setTouchEnabled(true);
            }
            Logger.i(TAG, "startFastPhoto end success: " + success);
            restorePreview();
        }
    };

    /**
     * Forwards exposure bar changes to updateExposure in the base fragment.
     */
    private ExposureController.ExposureListener exposureListener = new ExposureController.ExposureListener() {
        @Override
        public void onLevelChanged(float value, int type) {
            updateExposure(value, type);
        }
    };

    /**
     * Switches between photo (type 0) and long video (type 1) when the camera type view changes.
     * Choosing the current type again does nothing. Type 0 keeps shutter mode 1002, type 1 uses
     * 1003, and the pose tab is enabled only for photos. Any other type keeps mode 1002 and leaves
     * the pose tab as it was.
     */
    private CameraTypeView.ChooseCameraTypeListener cameraTypeListener = new CameraTypeView.ChooseCameraTypeListener() {
        @Override
        public void onCameraTypeChosen(int type) {
            if (captureMode == type) {
                return;
            }
            captureMode = type;
            int mode = 1002;
            switch (captureMode) {
                case 0:
                    filterPanel.setPoseTabEnabled(true);
                    break;
                case 1:
                    mode = 1003;
                    filterPanel.setPoseTabEnabled(false);
                    break;
                default:
                    break;
            }
            shutterController.switchMode(mode, cameraRatio);
        }
    };

    /**
     * Keeps the countdown number visible only while its scale animation runs.
     */
    Animation.AnimationListener countdownAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            countdownText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            countdownText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Saves the angle shown in the debug direction text as the device's calibration angle. It does
     * so only when the angle is not negative, because -1 means the detector could not tell. For an
     * angle of 90, the config stored under key 1 wraps 90 in the camera twelvedegree element, and
     * the storage is flushed at once.
     */
    View.OnClickListener phoneDirectionClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (phoneRotationAngle >= 0) {
                FilterCompat.setTwelveDegree(phoneRotationAngle);
                String config = String.format("<faceu><camera><twelvedegree>%d</twelvedegree></camera></faceu>",
                        Integer.valueOf(phoneRotationAngle));
                AppEnvironment.getInstance().getConfigStorage().setString(1, config);
                AppEnvironment.getInstance().getConfigStorage().flush();
                CustomToast.makeText(getActivity(), getActivity().getString(R.string.str_device_saved), 1).show();
            }
        }
    };

    /**
     * Reacts to GridManager composing a clip. On start it hides all controls and the shutter. On
     * success it opens the video preview. On failure it asks the user, through a non-cancelable
     * dialog, whether to retry.
     */
    GridManager.GridListener gridCallback = new GridManager.GridListener() {

        @Override
        public void onComposeStart() {
            isComposing = true;
            shutterController.setButtonStatus(3);
            hideAllControls();
            resetPreview();
            shutterController.setVisibility(View.GONE);
        }

        @Override
        public void onComposeSuccess(String path) {
            jumpToVideoPreview(path);
        }

        @Override
        public void onComposeFailed() {
            // The failure dialog uses REQUEST_CODE_COMPOSE_FAILED. Its result either retries the
            // compose or restores the grid config in onActivityResult.
            isComposing = false;
            CommonDialog commonDialog = new CommonDialog();
            commonDialog.setContent(getString(R.string.str_compose_video_failed));
            commonDialog.setConfirmText(getString(R.string.str_ok));
            commonDialog.setCancelText(getString(R.string.str_cancel));
            commonDialog.setCancelable(false);
            showDialogForResult(REQUEST_CODE_COMPOSE_FAILED, commonDialog);
        }
    };

    /**
     * Lets the lifecycle helper read and change settings-panel visibility, the skip-refresh flag
     * and the flash state, and ask canHandleSetting.
     */
    private LifecycleHelper.LifecycleListener cameraSettingListener = new LifecycleHelper.LifecycleListener() {
        @Override
        public void setSettingPanelVisible(boolean cameraSettingVisible) {
            settingPanelVisible = cameraSettingVisible;
        }

        @Override
        public void setSkipRefresh(boolean skipRefresh) {
            skipRefreshFlag = skipRefresh;
        }

        @Override
        public void setFlash(boolean flash) {
            onFlashSwitch(flash);
        }

        @Override
        public boolean isSettingPanelVisible() {
            return settingPanelVisible;
        }

        @Override
        public boolean canHandleSetting() {
            return MultiCameraFragment.this.canHandleSetting();
        }
    };

    /**
     * Resets the capture views on every recorder error it handles. An EncoderException also shows
     * the audio permission dialog. onFfmpegStartError ignores errors that are neither IOException
     * nor EncoderException.
     */
    private RecorderController.RecorderCallback recorderCallback = new RecorderController.RecorderCallback() {
        @Override
        public void onFfmpegStartError(Throwable e) {
            if (e instanceof IOException) {
                resetCaptureViews();
            } else if (e instanceof EncoderException) {
                resetCaptureViews();
                permissionController.showAudioPermissionDialog(getActivity());
            }
        }

        @Override
        public void onStartError(Throwable e) {
            //启动失败
            if (e instanceof EncoderException) {
                resetCaptureViews();
                permissionController.showAudioPermissionDialog(getActivity());
            }
        }

        @Override
        public void onRecorderStartError(Throwable e) {
            if (e instanceof EncoderException) {
                resetCaptureViews();
                permissionController.showAudioPermissionDialog(getActivity());
            } else {
                resetCaptureViews();
            }
        }

        @Override
        public void onWaterMarkState(boolean isWatermarkAdded) {
            MultiCameraFragment.this.isWatermarkAdded = isWatermarkAdded;
        }

        // Runs when a deferred ffmpeg encode finishes. It hides the encoding tip that
        // encoderStopListener showed and only then adds the clip to the grid.
        @Override
        public void onEncodeCompleted(String path) {
            View view = getView();
            if (view != null) {
                view.findViewById(R.id.tips_ffmpeg_encoding).setVisibility(View.INVISIBLE);
            }
            addMediaToGrid(path, recordDirection, phoneOrigDegrees,
                    getFilterName(), getFilterLevel());
        }
    };

    /**
     * Handles one countdown tick. Each tick shows and decrements countdownValue, or captures once
     * the value is 0. A start value of 3 therefore shows 3, 2 and 1 and then captures on the
     * fourth tick.
     */
    DelayedHandler.Callback countdownCallback = new DelayedHandler.Callback() {
        @Override
        public void onTimeout() {
            // Without the countdown view there is nothing to show, so the countdown is abandoned
            // and the picture flags are cleared.
            if (countdownText == null) {
                setTakingPicture(false);
                isCountingDown = false;
                countdownTimer.stop();
                return;
            }
            // A page left during the countdown cancels it: nothing is taken or recorded.
            if (!isPageActive()) {
                resetCaptureViews();
                isCountingDown = false;
                setTakingPicture(false);
                countdownTimer.stop();
                return;
            }
            // Builds the animation lazily and clears the previous one before each number, so that
            // every number restarts the scale effect.
            if (countdownValue != 0) {
                if (countdownAnimation == null) {
                    countdownAnimation = AnimationUtils.loadAnimation(AppEnvironment.getInstance().getContext(),
                            R.anim.anim_text_scale);
                    countdownAnimation.setAnimationListener(countdownAnimationListener);
                }
                countdownText.clearAnimation();
                countdownText.setText(String.valueOf(countdownValue));
                countdownText.startAnimation(countdownAnimation);
                countdownValue--;
            } else {
                isCountingDown = false;
                setTakingPicture(false);
                // The mode is checked when the countdown ends rather than when it starts. Long
                // video mode starts recording, and any other mode takes a picture, with flash when
                // setting 1 is on.
                if (isLongVideoMode()) {
                    startLongVideoRecord();
                    countdownTimer.stop();
                } else {
                    if (settingController.isSettingOn(1)) {
                        takePictureWithFlash();
                    } else {
                        capturePicture(null);
                    }
                    countdownTimer.stop();
                }
            }
        }
    };

    /**
     * Hides the settings content on the main thread whenever the hide event arrives.
     * resetSettingRunnable is posted so that onDestroyView can remove a pending run.
     */
    EventListener hideSettingListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            mainHandler.post(resetSettingRunnable);
            return false;
        }
    };

    /**
     * Records that the media codec crashed in the compat config and reports the codec name,
     * profile, error and the event's w and h fields.
     */
    EventListener mediaCodecCrashListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            CompatConfig.recordCompat.mediaCodecCrashed = true;
            MediaCodecEncoder.CrashEvent crashEvent = (MediaCodecEncoder.CrashEvent) event;
            MediaCodecCrashReporter.INSTANCE.report(crashEvent.w, crashEvent.h, crashEvent.codecName,
                    crashEvent.profile, crashEvent.errorInfo);
            return false;
        }
    };

    /**
     * The name of the filter a fling chose shows in the tip view.
     */
    EventListener filterSwitchListener = new EventListener() {
        @Override
        public boolean onEvent(final Event event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The event may arrive off the main thread, so the tip is shown through a post
                    // to the main handler.
                    tipView.show(((FilterChangeEvent) event).filterName);
                }
            });
            return false;
        }
    };

    EventListener settingShowListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // Hides the exposure bar when the settings content is about to show.
            if (exposureController != null) {
                exposureController.hideExposureBar();
            }
            return false;
        }
    };

    /**
     * Handles the result of a capture on the main thread. It always hides the front light, and on
     * failure it reports a camera error and restores capture state and preview, so that a later
     * capture is possible.
     */
    EventListener cameraFrameListener = new EventListener() {
        @Override
        public boolean onEvent(final Event event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        CameraViewUtil.hideFrontLight(frontLightView, getActivity());
                    }
                    if (!((CaptureEvent) event).success) {
                        onCameraError();
                        resetCaptureViews();
                        setTakingPicture(false);
                        restorePreview();
                    }
                }
            });
            return false;
        }
    };

    Runnable resetSettingRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the settings content. takePictureWithFlash also calls this directly when it
            // lights the screen.
            settingController.setContentHidden(true);
        }
    };

    ShutterButton.RecordCallback shutterListener = new ShutterButton.RecordCallback() {
        @Override
        public void onRecordTimeout(boolean timeout) {
            onRecordTimeoutChanged(timeout);
        }

        @Override
        public void onLongVideoClick() {
            // The long-video shutter does nothing during a countdown. startLongVideo runs its own
            // countdown when the setting asks for one.
            if (isCountingDown) {
                return;
            }
            startLongVideo();
        }

        @Override
        public void onRecordProgress(long time) {
            // Updates the timer only after the first full second. For example, 4200 ms shows
            // "00:04" and 12500 ms shows "00:12". Before one second, the "00:00" set by
            // startLongVideoRecord stays.
            if (time - recordTimerStart > 1000L) {
                int seconds = (int) ((time - recordTimerStart) / 1000L);
                if (seconds <= 9) {
                    recordTimesText.setText("00:0" + seconds);
                } else {
                    recordTimesText.setText("00:" + seconds);
                }
            }
        }
    };

    private long recordTimerStart = 0L;

    ShutterButton.TouchCallback shutterTouchListener = new ShutterButton.TouchCallback() {
        @Override
        public void onRecordStart() {
            // Captures the device direction before recording, so that the clip and its report use
            // the direction at the start of the press.
            if (directionDetector != null) {
                phoneOrigDegrees = directionDetector.getLastDegree();
                recordDirection = directionDetector.getDirection();
            }
            // Fades the controls out over 500 ms and then hides them. stopRecord shows them again
            // through resetCaptureViews.
            startFadeOutAnimation();
            recordStartTime = startRecord();
            PostureReport.setCaptureFlag(false);
            // When the recording closed the filter panel, the panel's selection is restored after
            // the preview returns.
            if (closeFilterPanel()) {
                shouldRestoreFilter = true;
            }
        }

        @Override
        public void onRecordStop() {
            // A shutter release that a volume key or long press did not start counts as a click on
            // the icon.
            if (!triggeredByKey) {
                lastVolumeSource = "click_icon";
            }
            stopRecord(recordStartTime);
        }

        @Override
        public void onTakePicture() {
            if (!volumeTriggered) {
                lastTriggerSource = "click_icon";
            }
            // Setting 3 is the countdown: value 2 waits 7 seconds and value 1 waits 3 seconds.
            // Without a countdown, setting 1 takes the picture with flash.
            if (settingController.getSettingValue(3) == 2) {
                startCountdown(7);
            } else if (settingController.getSettingValue(3) == 1) {
                startCountdown(3);
            } else if (settingController.isSettingOn(1)) {
                takePictureWithFlash();
            } else {
                takePicture();
            }
        }

        @Override
        public boolean onPress() {
            // A press during a camera switch is refused and reported as handled, so that the
            // shutter does not act.
            if (isCameraSwitching()) {
                resetCaptureViews();
                return true;
            }
            shutterPressed = true;
            if (isRecordingVideo) {
                return false;
            }
            return false;
        }
    };

    /**
     * Listener given to the face vision manager. startFaceDetect replaces it, and onDestroyView
     * removes it.
     */
    private FaceDetectListener faceDetectCallback = null;

    private EventListener deviceInfoListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // The front flash check reads camera info, so it runs on the main thread after the
            // device info changes.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateFrontFlashSupport();
                }
            });
            return false;
        }
    };

    /**
     * Moves the focus point of the back camera to the first detected face. For example, with a
     * preview 1080 wide and a detection image 720 wide, the scale is 1.5 and a face at (200, 300)
     * shows focus at (300, 450).
     */
    EventListener faceInfoListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // No face event is handled before the GL view exists.
            if (glView == null) {
                return false;
            }
            FaceDetectEvent faceEvent = (FaceDetectEvent) event;
            if (!isFrontCamera() && focusView != null && previewView != null) {
                final int width = previewView.getWidth();
                final int height = previewView.getHeight();
                PointF[] facePoints = faceEvent.facePoints;
                Point facePoint = null;
                Point focusPoint;
                // A face list whose first entry is null produces no focus point, so nothing
                // happens. An empty list focuses on the preview centre instead.
                if (facePoints != null && faceEvent.facePoints.length > 0) {
                    if (faceEvent.facePoints[0] != null) {
                        PointF firstPoint = faceEvent.facePoints[0];
                        facePoint = new Point((int) firstPoint.x, (int) firstPoint.y);
                        float scaleRatio = (float) width / faceEvent.imageSize.x;
                        focusPoint = new Point((int) (facePoint.x * scaleRatio), (int) (facePoint.y * scaleRatio));
                        // In fast mode (gridRotateMode 1) the preview is drawn at 65% of the
                        // screen, with a 17.5% margin on each side. A point mapped to x 300 on a
                        // screen 1080 wide therefore becomes 300 × 0.65 + 189 = 384.
                        if (1 == gridRotateMode) {
                            focusPoint.x = (int) (focusPoint.x * 0.65F
                                    + ScreenUtils.getScreenWidth(getActivity()) * 0.175F);
                            focusPoint.y = (int) (focusPoint.y * 0.65F
                                    + ScreenUtils.getScreenHeight(getActivity()) * 0.175F);
                        }
                    } else {
                        focusPoint = null;
                    }
                } else {
                    focusPoint = new Point();
                    focusPoint.x = width / 2;
                    focusPoint.y = height / 2;
                }
                if (focusPoint != null) {
                    // At ratio 2 the preview starts below baseTopOffset, so the focus ring is
                    // shifted down by that offset.
                    if (cameraRatio == 2) {
                        focusPoint.y += BaseCameraFragment.baseTopOffset;
                    }
                    final Point polishedFacePoint = focusPoint;
                    // The ring uses screen coordinates. The camera focus gets the face point in
                    // detection-image coordinates, or the screen point when no face was found.
                    final Point originalFacePoint = facePoint == null ? focusPoint : facePoint;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            focusView.showFocus(polishedFacePoint.x, polishedFacePoint.y);
                            CameraViewHelper.Companion.setFocusPoint(glView, originalFacePoint, width, height);
                        }
                    });
                }
            }
            return false;
        }
    };

    private View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the gallery import screen for the Camera folder when storage access is
            // granted, and otherwise asks for the permission first.
            if (PermissionHelper.hasPermissions(AppEnvironment.getInstance().getContext(),
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                Logger.i(TAG, "checkShowAudioPermission: already got storage permission");
                DataReporter.reportPage("enter_import_album_select_page");
                Intent intent = new Intent(getContext().getApplicationContext(), GalleryEntryUI.class);
                intent.putExtra("folder_name", "Camera");
                intent.putExtra("enter_page", "photo_album_import_enter_gallery_page");
                intent.putExtra("query_media_type", 1);
                intent.putExtra("get_path_mode", true);
                startActivity(intent);
            } else {
                requestStoragePermission();
            }
        }
    };

    private EventListener h5EntranceListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // Refreshes the H5 entrance once its data is ready, and returns true for every event.
            if (event != null && event instanceof H5EntranceEvent) {
                refreshH5Entrance();
            }
            return true;
        }
    };

    private EventListener encoderStopListener = new EventListener() {
        @Override
        public boolean onEvent(final Event event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    VideoEncoder.StopEvent stopEvent = (VideoEncoder.StopEvent) event;
                    // Only a stop that this page is waiting for is taken as a finished recording.
                    // Any other stop falls through to the reset at the end of this method.
                    if (waitingEncoderStop && isPageActive() && stopEvent.reason != VideoEncoder.StopReason.RE_RECODE
                            && getActivity() != null) {
                        waitingEncoderStop = false;
                        Logger.i(TAG, "receive encoder stop event.");
                        // Read before the clip is added, so that an encode still running defers
                        // adding the clip until onEncodeCompleted.
                        boolean needFfmpegEncode = recorderController.isEncodeInProgress();
                        // The clip's length is the one stopRecord took when the shutter was let
                        // go, not the time the encoder took to stop. A clip of 800 ms or less
                        // counts as a tap: the recorder is reset and a photo is taken instead, so
                        // a 600 ms press ends up as a picture.
                        if (!StringUtils.isEmpty(videoPath) && videoDuration > 800L) {
                            if (!FileUtils.exists(videoPath)) {
                                CustomToast.makeText(getContext(), R.string.video_generate_failure, 1).show();
                                resetAfterRecord();
                                return;
                            }
                            // When ffmpeg encoding is needed, only the encoding tip is shown here.
                            // The clip reaches the grid later, from onEncodeCompleted.
                            if (needFfmpegEncode) {
                                View view = getView();
                                if (view != null) {
                                    view.findViewById(R.id.tips_ffmpeg_encoding).setVisibility(View.VISIBLE);
                                }
                            } else {
                                addMediaToGrid(videoPath, recordDirection, phoneOrigDegrees,
                                        getFilterName(), getFilterLevel());
                            }
                            // Marks the clip accepted, so that startLongVideo refuses new clips
                            // while this one is composed, and turns off the press-and-hold video
                            // path by writing 0 to setting 20030.
                            videoJustRecorded = true;
                            reportTakeVideo();
                            CameraStatsReporter.getInstance().report(buildReportJson(2));
                            supportsVideo = false;
                            AppEnvironment.getInstance().getAccount().getSettingStore().setInt(20030, 0);
                            AppStats.onTakeVideo(AppEnvironment.getInstance().getAppVersion());
                        } else {
                            Logger.d(TAG, "record length less than one second");
                            resetAfterRecord();
                            if (!volumeTriggered) {
                                lastTriggerSource = "click_icon";
                            }
                            takePicture();
                        }
                        // Both outcomes end the recording state and mark a capture as made.
                        isRecordingVideo = false;
                        photoCapturedFlag = true;
                        return;
                    }
                    // A stop that is not awaited, that arrives after the page went inactive, or
                    // that has reason RE_RECODE only clears the waiting flag and resets the
                    // recorder and controls.
                    waitingEncoderStop = false;
                    resetAfterRecord();
                }
            });
            return true;
        }
    };

    /**
     * Frame processor for normal photos. Only front-camera captures with mirroring switched off
     * get a render, from getMirrorRender.
     */
    private FrameProcessor normalProcessor = new FrameProcessor() {
        @Override
        public FrameRender createFrameFromBuffer(FrameProcessor.ProcessParams params) {
            return getMirrorRender(params);
        }

        @Override
        public int[] getTextureIds(FrameProcessor.ProcessParams params) {
            return null;
        }

        @Override
        public FrameRender createFrame(FrameProcessor.ProcessParams params) {
            return null;
        }
    };

    private FrameProcessor hdProcessor = new FrameProcessor() {
        @Override
        public int[] getTextureIds(FrameProcessor.ProcessParams params) {
            // The compat config can map a capture size such as "4000x3000" to an offset point.
            // With offset (16, 12) this returns {-16, -12, 4032, 3024}: bounds grown by the offset
            // on every side. Sizes without an entry return null.
            Map hdPicResizeInfo = CompatConfig.cameraCompat.getHdPicResizeInfo();
            if (hdPicResizeInfo != null) {
                Point point = (Point) hdPicResizeInfo.get(params.imageWidth + "x" + params.imageHeight);
                if (point != null) {
                    return new int[]{-point.x, -point.y, params.imageWidth + point.x * 2,
                            params.imageHeight + point.y * 2};
                }
            }
            return null;
        }

        @Override
        public FrameRender createFrameFromBuffer(FrameProcessor.ProcessParams params) {
            return getMirrorRender(params);
        }

        @Override
        public FrameRender createFrame(FrameProcessor.ProcessParams params) {
            return null;
        }
    };

    /**
     * The constructor only logs, and all setup waits for the lifecycle callbacks.
     */
    public MultiCameraFragment() {
        FuApplication.noopLog("MultiCameraFragment");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Recorded once, because updateRatioStyle, changeRatio and applyGridById pick the dark
        // icons for 3:4 with a status bar.
        hasStatusBarHeight = ScreenUtils.getStatusBarHeight(getActivity()) > 0;
        // The grid id comes from config key 159 and defaults to 1. It decides the starting camera
        // ratio and ratio label before any view exists.
        gridId = AppEnvironment.getInstance().getConfigStorage().getInt(159, 1);
        cameraRatio = GridConfigProvider.getConfig(gridId).getRatio();
        ratioText = convertRatioText(1, gridId);
        // These two listeners are added here rather than in initView, and onDestroyView removes
        // both.
        EventBus.getInstance().addListener("H5EntranceDataOkEvent", h5EntranceListener);
        EventBus.getInstance().addListener("EncoderStopEvent", encoderStopListener);
        FuApplication.noopLog("MultiCameraFragment onCreate");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a clearer message when the host activity lacks the callback interface.
        try {
            hostCallback = (FragCameraCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IFragCameraCallback");
        }
        onAttachExtra();
    }

    @Override
    public void onDetach() {
        // The filter panel is detached before the subclass hook and the base class detach.
        if (filterPanel != null) {
            filterPanel.onDetach();
        }
        onDetachExtra();
        super.onDetach();
    }

    //region 隐藏全部顶部控制栏，除关闭按钮
    @Override
    protected void hideAllControls() {
        // The grid entry is hidden through setGridEntryVisible, which also hides the settings
        // controller's entry.
        super.hideAllControls();
        settingController.hideViews();
        galleryButton.setVisibility(View.GONE);
        compositionView.setShow(false);
        galleryPreviewLayout.setVisibility(View.INVISIBLE);
        cameraTypeView.setVisibility(View.GONE);
        setGridEntryVisible(false);
    }
    //endregion

    @Override
    protected void setControlsAlpha(float progress) {
        // Applies one alpha to all top controls. The record fade and the HD beautify animation
        // both drive it from 1 down to 0 and then hide the controls and reset the alpha to 1.
        super.setControlsAlpha(progress);
        settingController.setViewsAlpha(progress);
        galleryButton.setAlpha(progress);
        galleryPreviewLayout.setAlpha(progress);
        gridRootView.setAlpha(progress);
        recordTimesLayout.setAlpha(progress);
    }

    //region 展示全部顶部控件相关
    @Override
    protected void showAllControls() {
        // The gallery preview replaces the button once a thumbnail exists. The camera type row
        // stays hidden while the filter panel is showing.
        super.showAllControls();
        settingController.showViews();
        if (!hasGalleryPreview) {
            galleryButton.setVisibility(View.VISIBLE);
        } else {
            galleryPreviewLayout.setVisibility(View.VISIBLE);
        }
        if (isLongVideoMode()) {
            filterPanel.setPoseTabEnabled(false);
        }
        if (!isFilterPanelShowing()) {
            cameraTypeView.setVisibility(View.VISIBLE);
        }
        // Leaving the recording state also hides the long-video timer and stops its blinking dot.
        recordTimesLayout.setVisibility(View.GONE);
        cameraAnimator.stopAnimation(recordTimesPoint);
        compositionView.setShow(true);
        updateGridEntry();
    }
    //endregion

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only mixAudio is saved here, and initView restores it.
        super.onSaveInstanceState(outState);
        outState.putBoolean(MIX_AUDIO_KEY, mixAudio);
    }

    //region 初始化组件
    private void initControllers() {
        // pictureSaveController wraps shutterController, so the shutter controller must be built
        // first. initView calls this before initParams, whose initGrid uses the shutter.
        exposureController = new ExposureController(rootView, gridTopOffset, exposureListener);
        shutterController = new ShutterController(rootView, gridTopOffset);
        permissionController = new PermissionController();
        recorderController = new RecorderController(recorderCallback);
        cameraAnimator = new CameraAnimator(getContext());
        pictureSaveController = new PictureSaveController(shutterController, fastPhotoCallback);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The controllers must exist before initParams and the shutter callbacks below use them.
        super.initView(view, savedInstanceState);
        initControllers();
        settingController = new SettingControllerImpl(rootView, this);
        settingController.setGridId(gridId);
        frontLightView = rootView.findViewById(R.id.fl_front_increase_light);
        countdownText = (TextView) rootView.findViewById(R.id.tv_frag_camera_time_lapse_number);
        compositionView = (CompositionView) rootView.findViewById(R.id.camera_compositionview);
        tipView = (TipView) rootView.findViewById(R.id.tipview);
        if (savedInstanceState != null) {
            mixAudio = savedInstanceState.getBoolean(MIX_AUDIO_KEY, false);
        }
        // Starts in the normal focus mapping. setGridConfig switches to 1 for the fast-mode grid.
        gridRotateMode = 0;

        // Sets up the send parameters and the views. initParams defers the grid layout by two
        // main-looper passes.
        initParams(savedInstanceState);
        shutterController.setCallbacks(shutterTouchListener, shutterListener);
        // checkRecordSupport can only turn video off. updateRecordSupport then decides from the
        // stored settings.
        checkRecordSupport();
        updateRecordSupport();
        // 展示手机角度变化信息
        if (AppEnvironment.getInstance().getAccount().getSettingStore().getInt(20095, 0) == 1) {
            // Setting 20095 equal to 1 shows the device angle text, and a tap on it saves the
            // angle as calibration.
            rootView.findViewById(R.id.vs_phone_direction).setVisibility(View.VISIBLE);
            phoneDirectionText = (TextView) rootView.findViewById(R.id.tv_phone_direction);
            phoneDirectionText.setOnClickListener(phoneDirectionClick);
        }

        // Every listener added here is removed in onDestroyView.
        EventBus.getInstance().addListener("HideSettingContentEvent", hideSettingListener);
        EventBus.getInstance().addListener(FaceDetectEvent.ID, faceInfoListener);
        EventBus.getInstance().addListener("UpdateDeviceInfoEvent", deviceInfoListener);
        EventBus.getInstance().addListener("MediaCodecCrashEvent", mediaCodecCrashListener);
        EventBus.getInstance().addListener("SettingContentShowTriggerEvent", settingShowListener);
        EventBus.getInstance().addListener(CaptureEvent.ID, cameraFrameListener);
        EventBus.getInstance().addListener(FilterChangeEvent.ID, filterSwitchListener);
        // Reloads the gallery thumbnail whenever the media store reports a change.
        galleryUpdateListener = new EventListener() {
            @Override
            public boolean onEvent(Event event) {
                Logger.d(TAG, " updateGalleryIcon ");
                updateGalleryIcon();
                return false;
            }
        };
        EventBus.getInstance().addListener("MediaUpdateEvent", galleryUpdateListener);
    }
    //endregion

    //region 设置拍摄参数
    @g.a.a_2
    protected void initParams(Bundle savedInstanceState) {
        // Marks when the fragment setup began for launch timing.
        LaunchTimeMonitor.fragmentInitTime = System.currentTimeMillis();
        //获取拍摄配置信息
        showStickerConfig = "true".equals(SharedPrefsHelper.getString("pref_show_sticker_config"));
        // Saved state wins over the arguments, and -1 marks a value that is not yet resolved. The
        // saved camera type position is read but not applied.
        sendExit = 1;
        sendType = -1;
        if (savedInstanceState != null) {
            sendType = savedInstanceState.getInt("send_type", -1);
            talkerId = savedInstanceState.getString("talkerId");
            savedInstanceState.getInt("camera_type_view_cur_position", 2);
        }

        // Arguments are consulted only when no saved send type exists, and they default to 0.
        if (-1 == sendType && getArguments() != null) {
            sendType = getArguments().getInt("send_type", 0);
            talkerId = getArguments().getString("talkerId");
        }

        // With neither source available, the send type falls back to 1 with no talker.
        if (-1 == sendType) {
            sendType = 1;
            talkerId = "";
        }

        //上报MNC/MCC信息
        if (AppEnvironment.getInstance().getSysStorage().getInt("sys_mcc_info_report", 0) == 0
                && StringUtils.isEmpty(CountryInfo.getCountryCode())) {
            // The missing country code is reported once; flag sys_mcc_info_report stops later
            // reports.
            DataReporter.reportNow("get_mcc_info_failed", ReportChannel.TOUTIAO);
            AppEnvironment.getInstance().getSysStorage().setInt("sys_mcc_info_report", 1);
        }

        // initGrid needs the shutter controller, so initControllers must already have run.
        gridRootView = rootView.findViewById(R.id.rl_multi_grid);
        initGrid();

        cameraSettingText = (TextView) rootView.findViewById(R.id.tv_camera_setting);
        cameraSettingText.setAlpha(1.0F);

        // The two nested posts delay initLayout by two main-looper passes, after anything queued
        // during view setup. The stored grid is then laid out and marked as its tap does it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Inner post of two: initLayout and applyGridById run only after the views built
                // during setup have had a pass.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        settingController.initLayout();
                        applyGridById(gridId);
                    }
                });
            }
        });

        // Starts with an empty list of pending paths.
        pendingPaths = new ArrayList<>();

        // 设置基准红线
        baseLineView = rootView.findViewById(R.id.view_base_line);
        // Needs baseLineView and tipContainer, so it runs after baseLineView is found.
        adjustForStatusBar();

        bottomMaskView = rootView.findViewById(R.id.view_bottom_mask);

        openGalleryView = rootView.findViewById(R.id.rl_open_gallery);
        galleryButton = (ImageView) rootView.findViewById(R.id.btn_open_gallery);
        // The button and the thumbnail layout share one click listener, so either one opens the
        // gallery.
        galleryButton.setOnClickListener(galleryClickListener);

        galleryPreview = (CircleImageView) rootView.findViewById(R.id.btn_open_gallery_preview);
        galleryPreviewLayout = (ViewGroup) rootView.findViewById(R.id.layout_open_gallery_preview);
        galleryPreviewLayout.setOnClickListener(galleryClickListener);

        gridStatusView = (GridStatusView) rootView.findViewById(R.id.view_grid_status);
        cameraTypeView = (CameraTypeView) rootView.findViewById(R.id.view_camera_type);
        // Photo and long video switching arrive through cameraTypeListener.
        cameraTypeView.setChooseCameraTypeLsn(cameraTypeListener);

        recordTimesText = (TextView) rootView.findViewById(R.id.record_times);
        recordTimesLayout = (ViewGroup) rootView.findViewById(R.id.rl_record_times);
        recordTimesPoint = (ImageView) rootView.findViewById(R.id.record_times_red_point);
    }

    private void updateGridStatusLayout() {
        // Sizes the grid status overlay to the preview. Ratio 0 fills the screen and ratio 1 is
        // 4:3 tall, so a screen 1080 wide gets height 1440. Any other ratio is square and starts
        // below the top offsets.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridStatusView.getLayoutParams();
        params.width = DisplayUtils.getScreenWidth();
        params.topMargin = 0;
        if (cameraRatio == 0) {
            params.height = DisplayUtils.getScreenHeight();
        } else if (cameraRatio == 1) {
            params.height = (int) ((4 * DisplayUtils.getScreenWidth()) / 3.0f);
        } else {
            params.height = DisplayUtils.getScreenWidth();
            params.topMargin = baseTopOffset + gridTopOffset;
        }
        gridStatusView.setLayoutParams(params);
    }

    private void adjustForStatusBar() {
        // Does nothing when the status bar height is 0.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());

        // 通栏情况下：设置顶部基准红线背景
        if (statusBarHeight > 0) {
            // The base line view fills exactly the status bar height.
            baseLineView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            baseLineView.setLayoutParams(params);

            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The tip is pushed below the status bar. With a 72 px bar it sits at dpToPx(76) + 72
            // + 50.
            tipParams.topMargin = DisplayUtils.dpToPx(76) + statusBarHeight + 50;
            tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tipContainer.setLayoutParams(tipParams);

            View cameraToolBarView = rootView.findViewById(R.id.rl_camera_tool);
            RelativeLayout.LayoutParams cameraToolBarLayoutParams = (RelativeLayout.LayoutParams) cameraToolBarView.getLayoutParams();
            // Pulls the toolbar up by 45% of the bar. A 72 px bar gives −32.4, which the cast
            // truncates to −32.
            cameraToolBarLayoutParams.topMargin = (int) (statusBarHeight * -0.45f);
            cameraToolBarView.setLayoutParams(cameraToolBarLayoutParams);
        }
    }

    protected void setCaptureMode(int captureModeNew) {
        // Switching to long video (1) also applies the torch setting, since the light stays on
        // during recording.
        this.captureMode = captureModeNew;
        if (this.captureMode == 1) {
            updateTorch();
        }
    }

    private void updateTorch() {
        // Setting 7 is the steady torch switch, and the torch mirrors it.
        boolean torch = settingController.isSettingOn(7);
        if (torch) {
            setTorch(true);
        } else {
            setTorch(false);
        }
    }
    //endregion

    @Override
    protected void onCameraClosing() {
        // The shutter is disabled while the camera closes; onCameraOpened and onPreviewStarted
        // enable it again.
        super.onCameraClosing();
        setShutterEnabled(false);
    }

    @Override
    protected void onCameraOpened() {
        // Reopening the camera re-enables the shutter, re-applies the torch and restarts face
        // detection.
        super.onCameraOpened();
        setShutterEnabled(true);
        updateTorch();
        startFaceDetect();
    }

    @Override
    protected void onCameraInited() {
        super.onCameraInited();
        // Starts the session timer used for open_capture_time.
        openCaptureStart = System.currentTimeMillis();
        // The angle listener is attached only when the debug angle text was shown in initView.
        if (directionDetector != null && phoneDirectionText != null) {
            directionDetector.setListener(new MultiCameraFragment.DirectionListener());
        }
        // Front flash support depends on the opened camera's info, so it is rechecked once the
        // camera is ready.
        updateFrontFlashSupport();
        LaunchInitManager.getInstance().onCameraReady();
        FuApplication.noopLog("MultiCameraFragment onCameraInited");
    }

    @Override
    protected void onPreviewStarted() {
        // Both onCameraInited and onPreviewStarted tell LaunchInitManager that the camera is
        // ready.
        super.onPreviewStarted();
        setShutterEnabled(true);
        LaunchInitManager.getInstance().onCameraReady();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the ratio style each time the fragment starts.
        updateRatioStyle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shutter keeps the mode of the chosen camera type (cameraTypeListener).
        shutterController.reset(isLongVideoMode() ? 1003 : 1002);
        // Pauses the recorder and stops the session stats reporter alongside the shutter reset.
        recorderController.onPause();
        CameraStatsReporter.getInstance().stop();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //region 拍摄比例显示相关
    public void initGrid() {
        // Registers this fragment's grid callback and loads the config for the current gridId. The
        // record duration is fixed at 10000.
        GridManager.getInstance().setListener(gridCallback);
        GridManager.getInstance().setConfig(GridConfigProvider.getConfig(gridId));
        shutterController.setRecordDuration(10000.0F);
    }

    protected void addMediaToGrid(String path, int phoneDirection, int phoneOriginalDegrees, String themeName, float strength) {
        // Media that arrives after the page went inactive is dropped.
        if (!isPageActive()) {
            return;
        }
        // Stores the capture metadata that jumpToVideoPreview later puts into the preview bundle.
        this.phoneDirection = phoneDirection;
        this.phoneOrigDegrees = phoneOriginalDegrees;
        faceModeName = themeName;
        faceModeLevel = strength;

        // Hands the path to the grid. Composing and jumpToVideoPreview then follow through
        // gridCallback.
        GridManager.getInstance().add(path);
    }
    //endregion

    //region 前后摄像头切换回调
    @Override
    protected void onCameraSwitched() {
        // Flash options differ between cameras. The switch time makes capturePicture refuse shots
        // for 800 ms after a switch.
        settingController.onCameraSwitch();
        updateFrontFlashSupport();
        lastCameraSwitchTime = System.currentTimeMillis();
    }
    //endregion

    //region 点击打开滤镜面板
    @Override
    protected void openFilterPanel() {
        // The settings controller may take the open request for itself, in which case the filter
        // panel stays closed.
        if (settingController.handleFilterOpen()) return;
        super.openFilterPanel();
    }
    //endregion

    @Override
    protected boolean onScreenTouch(MotionEvent ev) {
        // Every touch is broadcast first. The settings controller then gets the first chance to
        // consume it, and the base class gets the second.
        EventBus.getInstance().dispatchEvent(new ScreenTouchEvent());
        if (settingController.handleTouch(ev) || super.onScreenTouch(ev)) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onSingleTap(MotionEvent ev) {
        // Settings and the base class handle the tap first. Only an unhandled tap counts as a
        // blank-area tap for capturing or focusing.
        EventBus.getInstance().dispatchEvent(new ScreenTouchEvent());
        PostureReport.setTouchFlag(false);
        if (settingController.handleSingleTap(ev)) {
            return true;
        }
        if (super.onSingleTap(ev)) {
            return true;
        }
        lastTriggerSource = "click_blank";
        // Setting 4 is touch capture, setting 3 the countdown value and setting 1 the flash.
        boolean touchCapture = settingController.isSettingOn(4);
        int countdownSetting = settingController.getSettingValue(3);
        boolean flashOn = settingController.isSettingOn(1);
        //倒计时中,不处理点击事件
        if (isCountingDown) {
            // A tap during a countdown is consumed without effect.
            return true;
        }
        //点击屏幕进行录像
        if (touchCapture && isLongVideoMode()) {
            // In long video mode with touch capture, a tap toggles recording; the stop goes
            // through the shutter controller.
            if (isRecordingVideo) {
                shutterController.stopLongRecord();
            } else {
                startLongVideo();
            }
        }
        //录制视频不处理点击事件
        if (isRecordingVideo) {
            // No focus change or photo while a clip records.
            return true;
        }

        //点击屏幕进行拍照
        if (touchCapture && captureMode == 0) {
            // Touch capture in photo mode uses the same countdown and flash rules as the shutter
            // button.
            if (countdownSetting == 2) {
                startCountdown(7);
            } else if (countdownSetting == 1) {
                startCountdown(3);
            } else if (flashOn) {
                takePictureWithFlash();
            } else {
                capturePicture(null);
            }
            return true;
        }
        // A tap that captures nothing shows the exposure bar.
        exposureController.showExposureBar();
        // The back camera focuses at the tapped point, as it does on a face.
        if (!isFrontCamera() && focusView != null && previewView != null) {
            // The back camera also moves its focus to the tapped point.
            focusView.showFocus((int) ev.getX(), (int) ev.getY());
            CameraViewHelper.Companion.setCenterPoint(glView, new Point((int) ev.getX(), (int) ev.getY()),
                    previewView.getWidth(), previewView.getHeight());
        }
        // Only the back camera reports the tap as handled; a front-camera tap returns false.
        return !isFrontCamera();
    }

    private void startLongVideo() {
        // Requests within 500 ms of becoming visible are ignored, so a tap that brought the page
        // back does not start recording.
        if (System.currentTimeMillis() - visibleStartTime <= 500L) {
            return;
        }
        //避免在合成时点击拍摄
        if (videoJustRecorded) {
            // No new clip while the last one is still being composed.
            return;
        }
        // Recording needs the microphone, so without that permission only the permission dialog is
        // shown.
        if (!PermissionHelper.hasPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"})) {
            permissionController.showAudioPermissionDialog(getActivity());
            return;
        }

        // An expanded filter panel is closed for recording and restored afterwards.
        if (filterPanel.isExpanded()) {
            shouldRestoreFilter = true;
            closeFilterPanelForCapture();
        }

        // The countdown, if set, starts the recording through countdownCallback once it ends.
        int countdownSetting = settingController.getSettingValue(3);
        if (countdownSetting == 2) {
            startCountdown(7);
        } else if (countdownSetting == 1) {
            startCountdown(3);
        } else {
            startLongVideoRecord();
        }
    }

    private void startLongVideoRecord() {
        // The torch is switched on before the recorder starts, so the first frames are already
        // lit.
        applyRecordTorch();
        // Like onRecordStart, the direction is captured before recording starts.
        if (directionDetector != null) {
            phoneOrigDegrees = directionDetector.getLastDegree();
            recordDirection = directionDetector.getDirection();
        }
        if (recordTipView != null) {
            recordTipView.setVisibility(View.GONE);
        }
        // The shutter enters its long-recording state before startRecord runs.
        shutterController.onLongRecordStart();
        recordStartTime = startRecord();
        // Uptime base for the "00:ss" timer updated by onRecordProgress.
        recordTimerStart = SystemClock.uptimeMillis();
        hideAllControls();
        cameraTypeView.setVisibility(View.GONE);
        recordTimesLayout.setVisibility(View.VISIBLE);
        cameraAnimator.startBlinkAnimation(recordTimesPoint);
        recordTimesText.setText("00:00");
        // White timer text on the full-screen ratio (0), and a separate colour for the other
        // ratios.
        if (cameraRatio == 0) {
            recordTimesText.setTextColor(this.getContext().getResources().getColor(R.color.white));
        } else {
            recordTimesText.setTextColor(this.getContext().getResources().getColor(R.color.main_not_fullscreen_color));
        }
        reportTakeLongVideo();
    }

    protected void addPhotoToGrid(Bitmap bitmap, int phoneDirection, int
            phoneOriginalDegrees, String themeName, float strength, PictureDecorateFragment presetFragment) {
        // An inactive page drops the frame and releases the taking-picture state.
        if (!isPageActive()) {
            setTakingPicture(false);
            return;
        }
        // The bitmap argument is not stored. The metadata is kept for the preview bundle before
        // jumpToPhotoPreview runs.
        this.phoneDirection = phoneDirection;
        this.phoneOrigDegrees = phoneOriginalDegrees;
        faceModeName = themeName;
        faceModeLevel = strength;
        jumpToPhotoPreview(presetFragment);
    }

    //region fragment销毁时
    @Override
    public void onDestroyView() {
        // Every listener added in onCreate and initView is removed here, along with the face
        // detect listener and the pending settings reset.
        GridManager.getInstance().release();
        // The lifecycle helper's listener is cleared, and the pending settings reset is dropped,
        // before the listeners are removed.
        if (lifecycleHelper != null) {
            lifecycleHelper.clearListener();
        }

        mainHandler.removeCallbacks(resetSettingRunnable);
        EventBus.getInstance().removeListener("H5EntranceDataOkEvent", h5EntranceListener);
        EventBus.getInstance().removeListener("HideSettingContentEvent", hideSettingListener);
        EventBus.getInstance().removeListener("MediaUpdateEvent", galleryUpdateListener);
        EventBus.getInstance().removeListener(FaceDetectEvent.ID, faceInfoListener);
        EventBus.getInstance().removeListener("UpdateDeviceInfoEvent", deviceInfoListener);
        EventBus.getInstance().removeListener("MediaCodecCrashEvent", mediaCodecCrashListener);
        EventBus.getInstance().removeListener("SettingContentShowTriggerEvent", settingShowListener);
        EventBus.getInstance().removeListener("EncoderStopEvent", encoderStopListener);
        EventBus.getInstance().removeListener(CaptureEvent.ID, cameraFrameListener);
        EventBus.getInstance().removeListener(FilterChangeEvent.ID, filterSwitchListener);
        // Face detection stops with the view; startFaceDetect creates a new listener next time.
        if (faceDetectCallback != null) {
            FaceVisionManager.getInstance().removeListener(faceDetectCallback);
            faceDetectCallback = null;
        }
        // Only after all listeners are gone does the base class tear down the view.
        super.onDestroyView();
    }
    //endregion

    //region fragment可见时
    @Override
    protected void onFragmentVisible() {
        // Becoming visible keeps the screen on, resets capture state and shows the controls. An
        // ongoing compose keeps them hidden.
        super.onFragmentVisible();
        Logger.i(TAG, "onFragmentVisible");

        // Leaving the page clears this flag again in onFragmentInvisible.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (galleryEnabled) {
            updateGalleryIcon();
        }

        volumeKeyPressed = false;
        isFragmentVisible = true;
        settingController.onVisible();
        // Resets countdown, recording and shutter state that may remain from before the page was
        // left.
        resetCaptureViews();
        if (filterPanel != null) {
            filterPanel.setPoseTabEnabled(true);
        }
        // showAllControls runs before the composing check below, which can hide the controls
        // again.
        showAllControls();
        shutterController.onVisible();
        setTakingPicture(false);
        onAfterVisible();
        BaseActivity.applyStatusBar((BaseActivity) getActivity());
        gridStatusView.setActive(true);
        updateGridEntry();
        // The lifecycle helper, if present, is told about the visibility as well.
        if (lifecycleHelper != null) {
            lifecycleHelper.onVisible();
        }
        // A compose still running when the page returns keeps the shutter busy (status 3) and the
        // controls hidden.
        if (isComposing) {
            resetPreview();
            shutterController.setButtonStatus(3);
            hideAllControls();
        }

        // Re-applies torch setting 7 after 100 ms. The front camera lights only if it supports
        // front flash, and the back camera lights only outside photo mode.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (settingController.isSettingOn(7)) {
                    if (isFrontCamera()) {
                        if (supportFrontFlash()) {
                            setTorch(true);
                        }
                    } else {
                        if (captureMode != 0) {
                            setTorch(true);
                        }
                    }
                }
            }
        }, 100);

        // Clears any capture overlay left from the last shot.
        captureOverlay.clearAnimation();
        captureOverlay.setVisibility(View.GONE);
        // Allows new long videos again and restarts the 500 ms guard in startLongVideo.
        videoJustRecorded = false;
        visibleStartTime = System.currentTimeMillis();
    }

    private void updateGalleryIcon() {
        // Runs on an IO thread after 1200 ms. Without storage permission it asks for it, unless a
        // request is already pending. With permission it queries the newest item, with media type
        // 3 from source 1.
        TaskExecutor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PermissionHelper.hasPermissions(AppEnvironment.getInstance().getContext(),
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    if (!isRequestingPermission()) {
                        requestStoragePermission();
                    }
                } else {
                    // The query is reset only when it differs, so an unchanged query is not
                    // rebuilt on every refresh.
                    if (GalleryManager.getInstance().getQueryMediaType() != 3
                            || GalleryManager.getInstance().getQuerySource() != 1) {
                        GalleryManager.getInstance().setQuery(3, 1);
                    }
                    // A null latest item leaves the current thumbnail in place.
                    MediaData.MediaItem mediaItem = GalleryManager.getInstance().getLatestItem();
                    if (mediaItem != null) {
                        onRecentMediaLoaded(mediaItem);
                    }
                }
            }
        }, "item_get", ThreadPriority.IO, 1200L);

    }

    private void onRecentMediaLoaded(final MediaData.MediaItem mediaItem) {
        // Loads a thumbnail only for a new media id. A null item clears the thumbnail on the main
        // thread and falls back to the gallery button.
        if (mediaItem != null) {
            if (recentMediaItem == null || (recentMediaItem != null && mediaItem.mediaId != recentMediaItem.mediaId)) {
                recentMediaItem = mediaItem;

                String path = mediaItem.getPath();
                int mediaType = mediaItem.getType();

                loadGalleryThumbnail(path, mediaType);
            }
            Logger.d(TAG, "get recently media item = " + recentMediaItem.getPath() + "  type = " + recentMediaItem.getType());

        } else {
            recentMediaItem = mediaItem;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setGalleryBitmap(null, 0);
                }
            });
            Logger.d(TAG, "get recently media item null");
        }
    }

    private void loadGalleryThumbnail(String path, int mediaType) {
        String key = "";
        int orientation = 0;
        // The thumbnail is 2 px smaller than its layout. The layout must already be measured, or
        // the size is 0 or negative.
        int size = galleryPreviewLayout.getWidth() - 2;
        ImageConfig.Options options;
        // Type 1 is an image: a file URL with its EXIF rotation, scaled to fit the square. Type 2
        // is a video: its third frame at the square's size. Other types load the bare path with no
        // options.
        if (mediaType == 1) {
            key = "file://";
            orientation = StringUtils.getImageRotation(path);
            options = new ImageConfig.Options();
            PointF pointF = BitmapUtils.getScaledSize(size, size, path);
            options.height = (int) pointF.y;
            options.width = (int) pointF.x;
        } else if (mediaType == 2) {
            key = "video://";
            options = new ImageConfig.VideoOptions();
            options.width = size;
            options.height = size;
            ((ImageConfig.VideoOptions) options).seekFrame = 3;
        } else {
            options = null;
        }

        // The rotation is captured for the callback, which rotates the bitmap before showing it.
        final int finalOrientation = orientation;
        // The load result arrives later, so the views are updated on the main thread.
        ImageLoader.getInstance().load(key.concat(path), options, PathManager.getImageCachePath(), new BitmapLoader.LoadCallback() {
            @Override
            public void onLoaded(String url, final Bitmap value) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A loaded thumbnail replaces the gallery button, but stays hidden while
                        // the filter panel is shown.
                        hasGalleryPreview = true;
                        setGalleryBitmap(value, finalOrientation);
                        galleryButton.setVisibility(View.GONE);
                        if (!isFilterPanelShown) {
                            galleryPreviewLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    private void setGalleryBitmap(Bitmap value, int orientation) {
        // A null or recycled bitmap is reported as a caught exception, and the plain gallery
        // button comes back.
        if (value == null || value.isRecycled()) {
            String errorMsg;
            if (value == null) {
                errorMsg = " bitmap == null ";
            } else {
                errorMsg = " bitmap.isRecycled ";
            }
            CrashReport.postCatchedException(new Throwable(errorMsg));
            Logger.d(TAG, " setGalleryBtnIcon -- failure : " + errorMsg);

            hasGalleryPreview = false;
            galleryPreviewLayout.setVisibility(View.GONE);
            galleryButton.setVisibility(View.VISIBLE);

            return;
        }
        // Only 90, 180 and 270 degrees cause a rotation. Any other value shows the bitmap as it
        // is.
        if (90 == orientation || 270 == orientation || 180 == orientation) {
            value = BitmapUtils.rotate(value, orientation);
        }

        galleryPreview.setImageBitmap(value);
    }

    private boolean supportFrontFlash() {
        // Front flash needs flash support, front-flash support in the camera info, and the compat
        // switch. Missing camera info means no support.
        CameraInfo fuCameraInfo = CameraViewHelper.Companion.getCameraInfo(glView);

        return fuCameraInfo != null && fuCameraInfo.flashSupported
                && CompatConfig.cameraCompat.frontFlashEnabled && fuCameraInfo.frontFlashSupported;
    }

    private boolean showAdEffect() {
        // Only entrance ad content of type 0 is shown. It switches the page to the effect preview
        // on the main thread and returns true.
        AdContent entranceAdContent = hostCallback.getEntranceAdContent();
        if (entranceAdContent != null && entranceAdContent.type == 0) {
            Logger.i(TAG, "show ad play effect content");
            hostCallback.onAdContentShown();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideForEffectPreview();
                    showEffectPreview();
                }
            });
            return true;
        }
        return false;
    }

    void updateGridEntry() {
        // The grid entry shows only when no compose runs and the gallery is enabled.
        if (!isComposing && galleryEnabled) {
            setGridEntryVisible(true);
        } else {
            setGridEntryVisible(false);
        }
    }
    //endregion

    @Override
    protected void onFragmentInvisible(BaseFragment fragment) {
        // The subclass hook runs before anything else, even when the activity is already gone.
        onBeforeInvisible();

        if (getActivity() == null) {
            return;
        }
        // A long video that is still recording is stopped and the shutter reset to mode 1003. The
        // cleared waiting flag makes the coming encoder stop event only reset the recorder,
        // without adding the clip.
        if (isLongVideoMode() && isRecordingVideo) {
            //关闭录制正在编码的视频
            waitingEncoderStop = false;
            shutterController.stopLongRecord();
            shutterController.reset(1003);
        }
        Logger.i(TAG, "onFragmentInvisible");

        // Clears the taking-picture state, the keep-screen-on flag and any countdown.
        setTakingPicture(false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (countdownTimer != null) {
            isCountingDown = false;
            countdownTimer.stop();
        }
        if (isFragmentVisible) {
            closeFilterPanelNoAnim();
        }

        // The torch is switched off now and again after 100 ms.
        setTorch(false);

        // A skip request from the lifecycle helper saves one preview reset and is consumed here.
        if (!skipRefreshFlag) {
            resetPreview();
        } else {
            skipRefreshFlag = false;
        }
        // During an HD capture animation the controls are left to that animation. The flag is only
        // cleared here.
        if (hdCaptureAnimating) {
            hdCaptureAnimating = false;
        } else {
            hideAllControls();
        }
        pictureSaveController.resetState();
        shutterController.onInvisible();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTorch(false);
            }
        }, 100);

        // The base class handles invisibility last, after the front light is hidden.
        CameraViewUtil.hideFrontLight(frontLightView, getActivity());
        super.onFragmentInvisible(fragment);
    }

    //region 各种回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Bundle originData, Bundle newData) {
        // Code 108 is the lifecycle helper's result. Codes 1 and 3 (the non-talker photo and video
        // previews) restore the filter, grid and shutter. Codes 2 and 4 restore only the filter.
        // Other codes have their own branches.
        if (108 == requestCode) {
            if (lifecycleHelper != null) {
                lifecycleHelper.onResult(originData, newData);
            }
        } else if (1 != requestCode && 3 != requestCode) {
            // Codes outside 1 to 4 fall into these branches.
            if (requestCode != 2 && requestCode != 4) {
                // The settings screen has returned, so settings may be handled again.
                if (ACTION_OPEN_SETTINGS == requestCode) {
                    pauseFlag = false;
                } else if (REQUEST_CODE_COMPOSE_FAILED == requestCode) {
                    // OK on the compose-failed dialog retries the compose. Any other result puts
                    // the current grid config back, with the controls the compose hid.
                    if (Activity.RESULT_OK == resultCode) {
                        // The retry keeps the controls hidden, since composing starts again
                        // through gridCallback.
                        resetPreview();
                        GridManager.getInstance().retryCompose();
                    } else {
                        // Giving up puts back the grid config the compose used and shows the
                        // controls again.
                        restoreGridConfig();
                        showAllControls();
                        shutterController.onReturnFromEdit();
                    }
                } else if (5 == requestCode) {
                    // Code 5 also lifts the volume key block.
                    restoreFilterAfterCapture();
                    volumeKeyBlocked = false;
                }
            } else {
                restoreFilterAfterCapture();
            }
        } else {
            restoreFilterAfterCapture();
            restoreGridConfig();
            shutterController.onReturnFromEdit();
        }
        // Face detection restarts after the photo preview (1) or code 5.
        if (requestCode == 1 || requestCode == 5) {
            startFaceDetect();
        }

        // Tells the lifecycle helper, if any, that the result has been handled.
        if (lifecycleHelper != null) {
            lifecycleHelper.onResultHandled();
        }

        // After the non-talker previews (1 and 3), video support is recomputed, since a picture
        // count may have changed it.
        if (requestCode != 1 && requestCode != 3) {
            if (requestCode == REQUEST_CODE_MIC_PERMISSION) {
                if (Activity.RESULT_OK == resultCode) {
                    PermissionSettings.onMicPermissionGranted(getActivity());
                    Map<String, String> params = new HashMap<>();
                    params.put("permission", "mic");
                    DataReporter.reportWithParams("click_allow_own_popup", params,
                            new ReportChannel[]{ReportChannel.TOUTIAO});
                }
                permissionController.dialogShowing = false;
            } else if (requestCode == REQUEST_CODE_DIALOG) {
                // A result for REQUEST_CODE_DIALOG is passed to ShareHelper with the main handler.
                new ShareHelper().handle(mainHandler, this);
            }
        } else {
            updateRecordSupport();
        }
        // The base class sees every result after the branches above.
        super.onActivityResult(requestCode, resultCode, originData, newData);
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    //隐藏全部视图
    @Override
    protected void hideCaptureViews() {
        // Hides the settings content as well as the base capture views.
        super.hideCaptureViews();
        settingController.hideContent();
    }

    @Override
    protected void resetCaptureViews() {
        // Puts every capture flag back to idle and stops any countdown. Recording, volume press
        // and shutter state are cleared together, so a later press starts fresh.
        super.resetCaptureViews();
        settingController.resetContent();
        countdownText.setVisibility(View.INVISIBLE);
        isRecordingVideo = false;
        volumeKeyPressed = false;
        shutterController.resetState();
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }
    //endregion

    void showParamSeekBars(int textViewCount, int[] value) {
        // Shows one to three parameter bars. A count of 0 or less hides all of them. A count of 1
        // shows bar 0 and hides bars 1 and 2. The value array must hold three entries, because
        // every bar gets its progress.
        if (textViewCount > 0 && changeParamBars == null) {
            changeParamBars = new SeekBar[3];
            changeParamTexts = new TextView[3];
            rootView.findViewById(R.id.vs_shape_change_param).setVisibility(View.VISIBLE);
            changeParamBars[0] = (SeekBar) rootView.findViewById(R.id.sb_change_param_value1);
            changeParamBars[1] = (SeekBar) rootView.findViewById(R.id.sb_change_param_value2);
            changeParamBars[2] = (SeekBar) rootView.findViewById(R.id.sb_change_param_value3);
            changeParamTexts[0] = (TextView) rootView.findViewById(R.id.change_param_value1_txt);

            // Each bar runs from 0 to 100 and reports changes through ParamSeekBarListener.
            for (int n = 0; n < 3; n++) {
                changeParamBars[n].setMax(100);
                changeParamBars[n].setOnSeekBarChangeListener(new ParamSeekBarListener());
            }
        }
        if (changeParamBars != null) {
            for (int n = 0; n < 3; n++) {
                // A bar is hidden when the count is zero or below, or when its position is past
                // the count.
                if ((textViewCount <= 0 && changeParamBars != null) || (textViewCount > 0 && n + 1 > textViewCount)) {
                    changeParamBars[n].setVisibility(View.GONE);
                } else if (textViewCount > 0 && n + 1 <= textViewCount) {
                    changeParamBars[n].setVisibility(View.VISIBLE);
                }
                if (changeParamBars != null) {
                    // Vertical bars take their value through setProgressCompat, and other bars
                    // through setProgress.
                    if (changeParamBars[n] instanceof VerticalSeekBar) {
                        ((VerticalSeekBar) changeParamBars[n]).setProgressCompat(value[n]);
                    } else {
                        changeParamBars[n].setProgress(value[n]);
                    }
                }
            }
        }
    }

    /**
     * With only the first bar visible, its progress sets a single beauty level. Otherwise all
     * three bar values go to setParams, and the first value is also written to its label.
     */
    void applySeekBarChange(int progress) {
        if (changeParamBars[1].getVisibility() != View.VISIBLE) {
            beautyParamController.setLevel(progress);
        } else {
            changeParamTexts[0].setText("value: " + changeParamBars[0].getProgress());
            beautyParamController.setParams(changeParamBars[0].getProgress(), changeParamBars[1].getProgress(),
                    changeParamBars[2].getProgress());
        }
    }

    /**
     * Chooses the dark icon set for ratio 2, or for ratio 1 with a status bar. It updates the
     * switch, settings, gallery and thumbnail backgrounds, and a ThemeEvent tells other pages
     * whether ratio 0 (dark) is active.
     */
    @Override
    public void updateRatioStyle() {
        super.updateRatioStyle();
        int currentRatio = cameraRatio;
        boolean isFull = (currentRatio == 2);
        boolean isImmersionEnd = (cameraRatio == 1) && hasStatusBarHeight;
        boolean isRedBtnMode = (isFull || isImmersionEnd);
        if (filterPanel != null) {
            filterPanel.updateRatio(cameraRatio);
        }
        int switchBtnBgRes = isRedBtnMode ?
                R.drawable.camera_switch_btn_black : R.drawable.camera_switch_btn;
        switchCameraButton.setBackgroundResource(switchBtnBgRes);

        if (settingController != null) {
            settingController.setItemIcon(2,
                    isRedBtnMode ?
                            R.drawable.camera_setting_black
                            : R.drawable.camera_setting);
        }
        int galleryBtnBgRes = isRedBtnMode ? R.drawable.btn_album_black
                : R.drawable.btn_album;
        galleryButton.setBackgroundResource(galleryBtnBgRes);

        galleryPreviewLayout.setBackgroundResource(isRedBtnMode ?
                R.drawable.bg_picture_preview_black
                : R.drawable.bg_picture_preview);

        //发射组件主题状态给其他页面
        ThemeEvent themeEvent = new ThemeEvent();
        themeEvent.isDark = (cameraRatio == 0);
        EventBus.getInstance().dispatchEvent(themeEvent);

        shutterController.updateRatio(cameraRatio);

        // The bottom mask and the full-screen camera type style apply only to ratio 0.
        if (cameraRatio == 0) {
            bottomMaskView.setVisibility(View.VISIBLE);
        } else {
            bottomMaskView.setVisibility(View.GONE);
        }
        cameraTypeView.setFullScreenStyle((cameraRatio == 0));

    }

    @Override
    public void onRatioChanged(int currentRatioType, int chooseRatioType) {
        changeRatio(currentRatioType, chooseRatioType);
    }

    /**
     * Applies the chosen grid and returns whether the ratio label changed. For example, ratio type
     * 1 going from grid 1 ("3:4") to grid 2 ("1:1") returns true.
     */
    private boolean changeRatio(int currentRatioType, int chooseRatioType) {

        String lastRatioTip = convertPreviewRecordTip(currentRatioType, gridId);
        gridId = chooseRatioType;
        GridConfig config = GridConfigProvider.getConfig(chooseRatioType);
        ratioText = convertPreviewRecordTip(currentRatioType, chooseRatioType);
        // The grid with id -1 is the fast mode. It gets the green settings icon instead of the
        // ratio-based one.
        boolean isFastMode = config.getId() == -1;
        applyGridConfig(config);
        if (isFastMode) {
            settingController.setItemIcon(2, R.drawable.camera_setting_green);
        } else {
            boolean isFull = cameraRatio == 2;
            boolean isImmersionEnd = (cameraRatio == 1) && hasStatusBarHeight;
            boolean isRedBtnMode = (isFull || isImmersionEnd);

            settingController.setItemIcon(2, isRedBtnMode ? R.drawable.camera_setting_black : R.drawable.camera_setting);
        }

        // Compares the labels produced before and after the change.
        return !ratioText.equals(lastRatioTip);
    }

    /**
     * Applies a grid and resets the shutter and record duration for it.
     */
    void applyGridConfig(GridConfig config) {
        setGridConfig(config, true);

    }

    void setGridConfig(GridConfig config, boolean resetRatio) {
        // Changes the ratio without restarting the camera. A real change disables the shutter
        // until the camera reports ready.
        changeCameraRatio(config.getRatio(), false);
        boolean isFastMode = config.getId() == -1;
        // Fast mode (id -1) switches the focus mapping to the shrunken preview used by the face
        // and tap handlers.
        if (gridRotateMode != (isFastMode ? 1 : 0)) {
            gridRotateMode = isFastMode ? 1 : 0;
        }
        // Only a reset also hands the config to GridManager and refreshes the grid entry. Both
        // cases reset the shutter status and the 10000 record duration.
        if (resetRatio) {
            GridManager.getInstance().setConfig(config);
            shutterController.setButtonStatus(0);
            shutterController.setRecordDuration(10000.0F);
            updateGridEntry();
        } else {
            shutterController.setButtonStatus(0);
            shutterController.setRecordDuration(10000.0F);
        }

        // Re-registers the grid callback and shows the status view for the new ratio.
        GridManager.getInstance().setListener(gridCallback);
        gridStatusView.setVisibility(View.VISIBLE);
        gridStatusView.update(cameraRatio);
    }

    /**
     * Disables the shutter only when the ratio actually changes, then resizes the grid overlay and
     * restyles the controls for the new ratio.
     */
    @Override
    protected void changeCameraRatio(int ratio, boolean restartCamera) {
        if (cameraRatio != ratio) {
            setShutterEnabled(false);
        }
        super.changeCameraRatio(ratio, restartCamera);
        updateGridStatusLayout();
        updateRatioStyle();
    }

    /**
     * Both capture and camera callbacks toggle the shutter through this method.
     */
    public void setShutterEnabled(boolean enabled) {
        shutterController.setEnabled(enabled);
    }

    /**
     * Re-applies GridManager's current config, which also refreshes the shutter and the grid
     * entry.
     */
    void restoreGridConfig() {
        applyGridConfig(GridManager.getInstance().getCurrentConfig());
    }

    /**
     * Marks the panel shown so that a later close notifies the shutter, and dismisses the filter
     * tips.
     */
    @Override
    public void onPanelShow() {
        super.onPanelShow();
        settingController.onPanelShow();

        panelShown = true;
        shutterController.onPanelShow();
        if (filterPanel != null) {
            filterPanel.dismissTips();
        }
    }

    @Override
    public void onPanelHideStart() {
        super.onPanelHideStart();
    }

    /**
     * While a clip records, the base class does not get the hidden callback.
     */
    @Override
    public void onPanelHidden() {
        if (filterPanel != null) {
            filterPanel.dismissTips();
        }
        if (!isRecordingVideo) {
            super.onPanelHidden();
        }
    }

    /**
     * The settings controller hears the panel touch only while the filter panel shows.
     */
    @Override
    public void onPanelTouch() {
        if (isFilterPanelShowing()) {
            settingController.handlePanelTouch();
        }
        super.onPanelTouch();
    }

    /**
     * Returns the base class result; capture paths set shouldRestoreFilter when it is true.
     */
    @Override
    protected boolean closeFilterPanel() {
        if (panelShown) {
            panelShown = false;
            needsRefresh = true;
            shutterController.onPanelHide();
        }
        return super.closeFilterPanel();
    }

    /**
     * Flags the close as capture-driven for pose reporting before closing.
     */
    @Override
    public void closeFilterPanelForCapture() {
        PostureReport.setCaptureFlag(true);
        closeFilterPanel();
    }

    /**
     * Same shutter bookkeeping as closeFilterPanel, but the panel closes without animation.
     */
    @Override
    protected boolean closeFilterPanelNoAnim() {
        if (panelShown) {
            panelShown = false;
            needsRefresh = true;
            shutterController.onPanelHide();
        }
        return super.closeFilterPanelNoAnim();
    }

    @Override
    public void selectFilter(int filterIndex, boolean updateBeauty) {
        super.selectFilter(filterIndex, updateBeauty);
    }

    /**
     * The grid root view and the settings entry always share one visibility.
     */
    private void setGridEntryVisible(boolean enable) {
        if (enable) {
            gridRootView.setVisibility(View.VISIBLE);
        } else {
            gridRootView.setVisibility(View.GONE);
        }
        settingController.setEntryVisible(enable);
    }

    /**
     * Keys pass a fixed order of guards: a running capture, a blocked volume key, the key lock, an
     * inactive page, volume control, a countdown, a held volume press and a short clip. A volume
     * key or Back during a long video stops it. Any other volume press drives the shutter.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Every key is swallowed while a picture is being taken.
        if (isTakingPicture) return true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Blocked volume keys are swallowed unless a deep-link activity is open.
            if (volumeKeyBlocked && deepLinkActivity == null) {
                return true;
            }
        }
        if (keyLocked) {
            return true;
        }
        // An inactive page leaves keys to the base class.
        if (!isPageActive()) {
            return super.onKeyDown(keyCode, keyEvent);
        }

        // When a subclass enables volume control, volume keys go to the base class and take no
        // picture.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && isVolumeControlEnabled()) {
            return super.onKeyDown(keyCode, keyEvent);
        }

        //倒计时功能，拍照中按下音量键，拍照功能无响应
        if (isCountingDown) {
            // During a countdown a key-down is swallowed without effect.
            return true;
        }

        // Repeats of a held volume key are swallowed until its key-up.
        if (volumeKeyPressed) {
            return true;
        }

        // Keys during a press-and-hold clip are swallowed.
        if (isRecordingVideo && !isLongVideoMode()) {
            return true;
        }

        // Volume or Back during a long video stops the recording.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_BACK) && isRecordingVideo && isLongVideoMode()) {
            shutterController.stopLongRecord();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // The settings controller sees the volume press first. A disabled volume key or an
            // open permission dialog leaves the key to the base class.
            settingController.onKeyDown(keyCode, keyEvent);
            if (!volumeKeyEnabled || permissionController.dialogShowing) {
                return super.onKeyDown(keyCode, keyEvent);
            }
            // From here the press acts as the shutter, and the trigger is recorded as a volume
            // click for reports.
            volumeKeyPressed = true;

            lastTriggerSource = "click_volumn";
            volumeTriggered = true;
            lastVolumeSource = "click_volumn";
            triggeredByKey = true;
            // Long video mode starts recording directly. Any other mode presses the shutter, and
            // the key-up releases it.
            if (isLongVideoMode()) {
                startLongVideo();
            } else {
                shutterController.pressDown();
            }
            return true;
        } else {
            // Back is offered to the settings controller, which may close its content.
            if (keyCode == KeyEvent.KEYCODE_BACK && settingController.onKeyDown(keyCode, keyEvent)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Releases a shutter pressed by a volume key-down. The held-press flag is cleared first, so a
     * second key-up goes to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A volume press whose key-down started a countdown still gets its key-up below.
        if (isTakingPicture && !volumeKeyPressed) return true;
        if (!isPageActive()) {
            return super.onKeyUp(keyCode, event);
        }

        // Lets go of a press that onKeyDown started.
        if (volumeKeyPressed) {
            volumeKeyPressed = false;
            shutterController.pressUp();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Setting 6 lights the back camera when recording. Setting 7 lights either camera.
     */
    private void applyRecordTorch() {
        if (!isFrontCamera() && settingController.isSettingOn(6)) {
            setTorch(true);
        } else if (settingController.isSettingOn(7)) {
            setTorch(true);
        }
    }

    /**
     * 按闪光灯设置补光后拍照
     */
    void takePictureWithFlash() {
        // Chooses the light for a flash photo. For HD photos, setting 7 uses the torch, and
        // setting 6 uses the flash on the back camera or the white screen on the front. For other
        // photos the back camera uses the torch, and the front camera uses the screen unless
        // setting 7 is on.
        final boolean hdPhoto = canTakeHqPicture() || needHdCapture();
        boolean useScreenLight = false;
        if (hdPhoto) {
            if (settingController.isSettingOn(7)) {
                setTorch(true);
            } else if (settingController.isSettingOn(6)) {
                if (!isFrontCamera()) {
                    setFlash(true);
                } else {
                    useScreenLight = true;
                }
            }
        } else if (!isFrontCamera()) {
            setTorch(true);
        } else if (!settingController.isSettingOn(7) && isFrontCamera()) {
            useScreenLight = true;
        }
        // 前置摄像头使用白屏补光
        if (useScreenLight) {
            // The white screen is the light source for the front camera, and the settings content
            // is hidden so that it does not cover the light.
            frontLightView.setBackgroundColor(Color.WHITE);
            CameraViewUtil.showFrontLight(frontLightView, getActivity(), mainHandler);
            resetSettingRunnable.run();
        }
        // The shot is taken 500 ms later, so the light has time to take effect.
        hideCaptureViews();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    capturePicture(null);
                    // Only an HD front shot with setting 6 keeps the white screen for now; the
                    // capture result hides it later.
                    if (!hdPhoto || !isFrontCamera() || !settingController.isSettingOn(6)) {
                        CameraViewUtil.hideFrontLight(frontLightView, getActivity());
                    }
                }
            }
        }, 500);
    }

    /**
     * A long press with touch capture (setting 4) toggles recording in long video mode, and
     * otherwise presses the shutter and records the blank area as the trigger.
     */
    @Override
    protected void onLongPressStart() {
        // A long press during a countdown is ignored.
        if (isCountingDown) {
            return;
        }
        // The filter panel closes first, whether or not touch capture is on.
        PostureReport.setCaptureFlag(false);
        closeFilterPanel();
        //手势录像
        if (settingController.isSettingOn(4) && isLongVideoMode()) {
            if (isRecordingVideo) {
                shutterController.stopLongRecord();
            } else {
                startLongVideo();
            }
            return;
        }
        //手势按下快门
        if (settingController.isSettingOn(4)) {
            // Marks the trigger as a blank-area press before pressing, so the shutter callbacks
            // keep these sources.
            lastVolumeSource = "click_blank";
            triggeredByKey = true;
            lastTriggerSource = "click_blank";
            volumeTriggered = true;
            shutterController.pressDown();
        }
    }

    @Override
    protected void onLongPressEnd() {
        // The press is let go whether or not its hold has started a clip yet: let go before, it
        // takes the picture.
        if (settingController.isSettingOn(4) && !volumeKeyPressed) {
            // A press owned by a volume key is left for onKeyUp to release.
            shutterController.pressUp();
        }
    }

    @Override
    public int getCameraRatio() {
        return cameraRatio;
    }

    /**
     * Fades the controls from 1 to 0 over 500 ms. At the end it hides them and resets the alpha,
     * so that a later showAllControls makes them fully opaque again.
     */
    protected void startFadeOutAnimation() {
        fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeAnimator.setDuration(500).start();
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (getActivity() != null) {
                    setControlsAlpha((Float) animation.getAnimatedValue());
                }
            }
        });

        // At the end, controls are hidden and their alpha reset to 1, so that a later
        // showAllControls shows them opaque.
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() == null) {
                    return;
                }
                hideAllControls();
                setControlsAlpha(1.0f);
            }
        });
    }

    /**
     * Clears the skip-refresh flag, resumes the recorder and passes the arguments to the lifecycle
     * helper.
     */
    @Override
    public void onResume() {
        super.onResume();
        skipRefreshFlag = false;
        recorderController.onResume();
        if (lifecycleHelper != null) {
            lifecycleHelper.onResume(getArguments());
        }
    }

    private void jumpToPhotoPreview(PictureDecorateFragment presetFragment) {
        // In fast photo mode nothing opens; the photo is saved in place, and fastPhotoCallback
        // ends the capture. An inactive page only resets the saver.
        if (pictureSaveController.isFastPhotoMode()) {
            if (!isPageActive()) {
                pictureSaveController.resetState();
                return;
            }
            pictureSaveController.saveFastPhoto(phoneOrigDegrees, phoneDirection);
            return;
        }

        // Packs the capture metadata for the photo preview. The ratio is passed both as an int and
        // as a float.
        isComposing = false;
        Bundle bundle = new Bundle();
        bundle.putInt("send_type", sendType);
        bundle.putInt("send_exit", sendExit);
        bundle.putInt("phoneDirection", phoneDirection);
        bundle.putInt("phoneOrigDegress", phoneOrigDegrees);
        bundle.putInt("camera_ratio", cameraRatio);
        bundle.putString("face_mode_name", faceModeName);
        bundle.putString("face_mode_level", String.valueOf(faceModeLevel));
        bundle.putBoolean("come_from_multi_camera", true);
        bundle.putFloat("content_ratio", getCameraRatio());
        // With a preset fragment (HD capture) the preview opens with a bottom animation, since the
        // beautify animation has already run into it.
        bundle.putBoolean("with_bottom_animation", presetFragment != null);

        // Request codes: 2 opens the photo preview for sendType 0 with talkerId, and 1 opens it
        // otherwise. onActivityResult tells the two apart by these codes.
        if (sendType == 0) {
            // A talker id goes with request code 2. onActivityResult then restores only the
            // filter.
            bundle.putString("talkerId", talkerId);
            if (presetFragment == null) {
                startFragment(2, PictureDecorateFragment.class, bundle);
            } else {
                startFragmentInstance(2, presetFragment, bundle);
            }
        } else {
            // Code 1 makes onActivityResult restore the filter, the grid and the shutter, and
            // restart face detection.
            if (presetFragment == null) {
                startFragment(1, PictureDecorateFragment.class, bundle);
            } else {
                startFragmentInstance(1, presetFragment, bundle);
            }
        }
    }

    /**
     * Opens the video preview with code 4 (talker) or 3, and then fades out the shutter.
     */
    private void jumpToVideoPreview(String path) {
        isComposing = false;
        Bundle args = new Bundle();
        args.putInt("send_type", sendType);
        args.putInt("send_exit", sendExit);
        args.putString("video_path", path);
        args.putInt("phoneDirection", phoneDirection);
        args.putInt("phoneOrigDegress", phoneOrigDegrees);
        args.putInt("camera_ratio", cameraRatio);
        args.putString("face_mode_name", faceModeName);
        args.putString("face_mode_level", String.valueOf(faceModeLevel));
        args.putBoolean("come_from_multi_camera", true);
        // Carries the audio, watermark and long-video flags the preview needs to finish the clip.
        args.putBoolean("control_volume", isVolumeControlEnabled());
        args.putBoolean(MIX_AUDIO_KEY, mixAudio);
        args.putBoolean("is_watermark_already_add", isWatermarkAdded);
        args.putBoolean("is_long_video", captureMode == 1);
        args.putInt("grid_id", gridId);
        // Duration goes in whole seconds, so 12500 ms becomes 12.
        args.putInt("video_duration", (int) (videoDuration / 1000));
        if (sendType == 0) {
            args.putString("talkerId", talkerId);
            startFragment(4, DecorateVideoFragment.class, args);
        } else {
            startFragment(3, DecorateVideoFragment.class, args);
        }

        // Only a long video reports its finish here.
        if (captureMode == 1) {
            reportTakeLongVideoFinish();
        }
        fadeOutShutter();
    }

    /**
     * Applies a stored grid id at start-up, including the settings controller's grid id and the
     * settings icon.
     */
    private void applyGridById(int gridId) {
        GridConfig config = GridConfigProvider.getConfig(gridId);
        // The settings icon follows the same fast-mode and dark-style rules as changeRatio.
        boolean isFastMode = config.getId() == -1;
        applyGridConfig(config);
        settingController.setGridId(gridId);
        if (isFastMode) {
            settingController.setItemIcon(2, R.drawable.camera_setting_green);
        } else {
            boolean isFull = cameraRatio == 2;
            boolean isImmersionEnd = (cameraRatio == 1) && hasStatusBarHeight;
            boolean isRedBtnMode = (isFull || isImmersionEnd);

            settingController.setItemIcon(2, isRedBtnMode ? R.drawable.camera_setting_black : R.drawable.camera_setting);
        }
    }

    //DeepLink 处理
    public void handleDeepLink(String intention, Bundle data) {
        // A deep link without data is logged and ignored.
        if (data == null) {
            Logger.i("URouter", "handleDeepLinkIntent bundle == null");
            return;
        }
        // For a link this page handles, any open deep-link activity is finished before the target
        // is applied.
        if (isDeepLinkTarget(intention) && deepLinkActivity != null) {
            deepLinkActivity.finish();
        }

        if ("filter".equals(intention) || "looks".equals(intention)) {
            //选择对应的滤镜
            if (filterPanel != null) {
                // Filter and looks links are passed straight to the filter panel.
                filterPanel.selectByDeepLink(intention, data);
            }
        } else if ("pose".equals(intention)) {
            // A pose link first switches to photo mode, since the pose tab exists only there.
            if (captureMode != 0 && cameraTypeView != null) {
                cameraTypeView.select(0);
            }
            if (filterPanel != null) {
                filterPanel.selectByDeepLink(intention, data);
            }
        } else if ("camera".equals(intention)) {
            // A camera link chooses the capture type from its mode value.
            selectCameraType(data);
        }
    }

    /**
     * The intentions handled by handleDeepLink.
     */
    private boolean isDeepLinkTarget(String intention) {
        return "filter".equals(intention) || "looks".equals(intention)
                || "pose".equals(intention) || "camera".equals(intention);
    }

    /**
     * Without a "mode" key nothing changes. "normal" selects photo (0), and any other mode selects
     * long video (1).
     */
    private void selectCameraType(Bundle data) {
        if (data == null || !data.containsKey("mode")) {
            return;
        }
        String mode = data.getString("mode", "normal");
        int index = "normal".equals(mode) ? 0 : 1;

        if (cameraTypeView != null) {
            cameraTypeView.select(index);
        }
    }

    //region 滑动
    @Override
    protected void onFlingLeft() {
        // No filter change from a fling while composing. The base class and the settings
        // controller still see the fling first.
        if (isComposing) {
            allowFilterSlide = false;
        } else {
            allowFilterSlide = true;
        }
        super.onFlingLeft();
        // The settings controller may consume the fling.
        if (settingController.handleFlingLeft()) {
            return;
        }
        // Filters change only when slides are allowed and no clip records. Setting 20197 marks
        // that a fling changed the filter.
        if (allowFilterSlide && !isRecordingVideo) {
            selectNextFilter();
            AppEnvironment.getInstance().getAccount().getSettingStore().setInt(20197, 1);
            DataReporter.report("switch_filter_with_slide", ReportChannel.TOUTIAO);
        }
    }

    /**
     * Mirrors onFlingLeft, moving to the previous filter.
     */
    @Override
    protected void onFlingRight() {
        if (isComposing) {
            allowFilterSlide = false;
        } else {
            allowFilterSlide = true;
        }
        super.onFlingRight();
        if (settingController.handleFlingRight()) {
            return;
        }
        if (allowFilterSlide && !isRecordingVideo) {
            selectPreviousFilter();
            AppEnvironment.getInstance().getAccount().getSettingStore().setInt(20197, 1);
            DataReporter.report("switch_filter_with_slide", ReportChannel.TOUTIAO);
        }
    }
    //endregion

    @Override
    protected void onEffectChanged(long effectId, boolean updateFilters) {
        // Saves the effect id as the last used effect unless the change came from a filters
        // update.
        super.onEffectChanged(effectId, updateFilters);
        if (!updateFilters) {
            DisplayUtils.saveLastEffectId(effectId);
        }
    }

    @Override
    protected void onEffectApplied(long effectId) {
        super.onEffectApplied(effectId);
    }

    @Override
    protected void onEffectReset() {
        super.onEffectReset();
    }

    /**
     * Records the taking-picture state for key handling and tells a FragmentHostActivity host. The
     * shutter is re-enabled in every call, so capturePicture disables it again afterwards.
     */
    protected void setTakingPicture(boolean takingPicture) {
        setShutterEnabled(true);
        FragmentHostActivity hostActivity;
        if (getActivity() instanceof FragmentHostActivity) {
            hostActivity = (FragmentHostActivity) getActivity();
        } else {
            hostActivity = null;
        }
        if (hostActivity != null) {
            hostActivity.onTakingPictureChanged(takingPicture, this);
        }
        isTakingPicture = takingPicture;
    }

    /**
     * After the panel closes, controls stay hidden during recording. Otherwise the camera type row
     * comes back if the page is active.
     */
    @Override
    protected void onFilterPanelClosed() {
        super.onFilterPanelClosed();
        if (isRecordingVideo) {
            hideAllControls();
        } else if (isPageActive()) {
            cameraTypeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Settings changes are accepted only when the page is active and no settings screen is open.
     */
    private boolean canHandleSetting() {
        return !pauseFlag && isPageActive();
    }

    //region video操作
    void stopRecord(long startTime) {
        // Ends a press-and-hold clip. The clip's duration is fixed here, when the shutter was
        // released, for the encoder stop handler to judge.
        resetCaptureViews();
        shutterController.onRecordStop();
        // Reserves a picture path in advance, in case the clip turns out too short and a photo is
        // taken instead.
        photoSavePath = generatePicturePath();
        videoDuration = System.currentTimeMillis() - recordStartTimeMs;
        shutterPressed = false;
        setRecording(false);
        // The recorder returns the final clip path, which encoderStopListener checks once the
        // encoder stops.
        videoPath = recorderController.stopRecord(glView, videoPath);
    }

    /**
     * Brings the recorder, shutter and controls back to idle after a clip is rejected or fails.
     */
    void resetAfterRecord() {
        if (glView != null) {
            glView.getFuCameraCore().resetRecorder();
            CameraViewHelper.Companion.resetRecorder(glView);
        }
        // The fade animator is cancelled so that its end callback cannot hide the restored
        // controls.
        shutterController.resetButton();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        showAllControls();
        shutterController.setVisibility(View.VISIBLE);
        isRecordingVideo = false;
    }

    /**
     * Long videos report elsewhere, so this report is skipped for them. It clears the trigger
     * flags and restarts the session timer.
     */
    private void reportTakeVideo() {
        if (captureMode == 1) {
            return;
        }
        triggeredByKey = false;
        volumeTriggered = false;
        JSONObject json = buildReportJson(2);
        long l = System.currentTimeMillis() - openCaptureStart;
        try {
            json.put("open_capture_time", l);
        } catch (JSONException e) {
            Logger.d(TAG, e.toString());
            e.printStackTrace();
        }
        DataReporter.reportJson("take_video", json, ReportChannel.TOUTIAO);

        openCaptureStart = DisplayUtils.getCurrentTime();
    }

    /**
     * Reports the start of a long video with the video report fields.
     */
    private void reportTakeLongVideo() {
        DataReporter.reportJson("take_long_video", buildReportJson(2), ReportChannel.TOUTIAO);
    }

    /**
     * Reports the end of a long video when its preview opens.
     */
    private void reportTakeLongVideoFinish() {
        DataReporter.reportJson("take_long_video_finish", buildReportJson(2), ReportChannel.TOUTIAO);
    }

    /**
     * Returns the uptime at which recording began. It returns 0 when the page is inactive or the
     * recorder fails to start.
     */
    long startRecord() {
        // Starts a clip and returns the uptime of its start, or 0 when the page is inactive or the
        // recorder fails.
        Logger.i(TAG, "startRecord");
        if (!isPageActive()) {
            return 0;
        }
        hideCaptureViews();
        // The wall-clock start here and the stop time in stopRecord give videoDuration.
        recordStartTimeMs = System.currentTimeMillis();
        videoDuration = 0;

        if (glView != null && glView.getFuCameraCore() != null) {
            // Counts recordings in setting 20118, up to 3. A stored 2 becomes 3, and a stored 3
            // stays 3.
            int videoCaptureCount = AppEnvironment.getInstance().getAccount().getSettingStore().getInt(20118, 0) + 1;
            if (videoCaptureCount <= 3) {
                AppEnvironment.getInstance().getAccount().getSettingStore().setInt(20118, videoCaptureCount);
            }
            // The flag is set before the recorder starts, so a failed start resets it through
            // resetAfterRecord.
            isRecordingVideo = true;
            hideSettingContent();
            // 返回 true 表示启动录制失败
            if (recorderController.startRecord(getContext(), glView, recordDirection, mixAudio)) {
                // A true result means the recorder failed to start.
                resetAfterRecord();
                return 0;
            }
            // Only a started recorder makes the coming encoder stop event count as a clip.
            waitingEncoderStop = true;
            setRecording(true);
        }

        // Flash setting 1 lights the torch for the back camera, or for the front camera when front
        // flash is supported.
        if (settingController.isSettingOn(1) && (!isFrontCamera() || supportFrontFlash())) {
            setTorch(true);
        }
        return SystemClock.uptimeMillis();
    }

    /**
     * Takes a plain picture with no completion callback.
     */
    void takePicture() {
        capturePicture(null);
    }

    /**
     * Starts a photo capture after several guards: a first frame must exist, no click may come
     * within 800 ms of the last, the saver must be ready, and the camera must not have switched in
     * the last 800 ms. The capture itself runs in a task posted to the main handler.
     */
    void capturePicture(final Runnable onCompleteListener) {
        if (!isFirstFrameReceived()) {
            Logger.i(TAG, "take picture before first frame receive");
            return;
        }
        if (ClickThrottle.isFastClick(800L)) {
            Logger.i(TAG, "fast click, return");
            return;
        }
        if (!pictureSaveController.canCaptureNextPhoto()) {
            Logger.i(TAG, "fast canCaptureNextPhoto, return");
            return;
        }
        if (System.currentTimeMillis() - lastCameraSwitchTime <= 800) {
            Logger.i(TAG, "change camera and take picture at once, return");
            return;
        }
        Logger.i(TAG, "take picture begin!");
        // Marks the capture running before the recording and clickable checks, which undo it.
        setTakingPicture(true);
        shutterPressed = false;

        if (isRecordingVideo) {
            setTakingPicture(false);
            Logger.i(TAG, "take picture videoRecorded");
            return;
        }
        if (!shutterController.isClickable()) {
            setTakingPicture(false);
            Logger.i(TAG, "take picture is not clickable, skip");
            return;
        }
        // Marks that the capture was not driven by a filter panel close.
        PostureReport.setCaptureFlag(false);

        // Report extras are cleared unless the filter panel is showing.
        if (!isFilterPanelShowing()) {
            ReportContext.getInstance().extraInfo = "";
        }

        // Fast photo mode keeps the filter panel open, so there is nothing to restore afterwards.
        if (!pictureSaveController.isFastPhotoMode() && closeFilterPanel()) {
            shouldRestoreFilter = true;
        }
        // The shutter stays disabled until the capture ends, when setTakingPicture enables it
        // again.
        setShutterEnabled(false);
        Runnable takePictureRunnable = new Runnable() {
            @Override
            public void run() {
                // The GL view may be gone by the time the posted task runs.
                if (glView == null) {
                    setTakingPicture(false);
                    Logger.i(TAG, "gpuimageview is null!");
                    return;
                }

                // The fast photo saver is started before the frame is requested.
                if (pictureSaveController.isFastPhotoMode()) {
                    pictureSaveController.startFastPhoto();
                    Logger.i(TAG, "startFastPhoto!");
                }

                photoSavePath = generatePicturePath();
                // Counts pictures in setting 20117, up to 7. updateRecordSupport turns video off
                // once the count is above 6.
                int genPicCount = AppEnvironment.getInstance().getAccount().getSettingStore().getInt(20117, 0);
                if (genPicCount <= 6) {
                    AppEnvironment.getInstance().getAccount().getSettingStore().setInt(20117, genPicCount + 1);
                }
                AppStats.onTakePicture(AppEnvironment.getInstance().getAppVersion());
                settingController.setContentHidden(false);

                final long startTime = System.currentTimeMillis();

                Logger.i(TAG, "take picture processing!");

                // HD capture needs the quality checks in canTakeHqPicture or the base class's
                // needHdCapture.
                final boolean hdPhoto = canTakeHqPicture() || needHdCapture();
                // The acne repair switch is applied to the beauty config before each shot. It
                // defaults to on.
                boolean repairAcne = "true".equals(AppEnvironment.getInstance().getSysStorage().getString("sys_setting_acne_spot", "true"));
                glView.getFuCameraCore().getBeautyConfig().setAcneSpotEnabled(repairAcne);
                hideCaptureViews();
                if (cameraAnimator != null) {
                    cameraAnimator.playCaptureAnimation(captureOverlay);
                }
                // Touch on the filter panel is disabled until the fast photo callback re-enables
                // it.
                if (filterPanel != null) {
                    filterPanel.setTouchEnabled(false);
                }

                // HD shots use the processor that enlarges the capture bounds.
                FrameProcessor frameProcessor = hdPhoto ? hdProcessor : normalProcessor;
                // 1 表示高清拍照，加 8 表示需要输出帧数据
                int captureType = CollectionUploader.isEnabled() ? (hdPhoto ? 1 : 0) + 8 : (hdPhoto ? 1 : 0);

                // An HD shot creates its photo preview fragment in advance and adds it to the
                // animation listeners. The preview can then animate in during the beautify step.
                PictureDecorateFragment presetFragment = null;
                BeautyScheduler.FragmentAnimationListener beautifyAnimationListener;
                if (hdPhoto) {
                    hdCaptureAnimating = true;
                    presetFragment = new PictureDecorateFragment();
                    // Fades the controls as the beautify animation runs, and hides them at its
                    // end.
                    beautifyAnimationListener = new BeautyScheduler.FragmentAnimationListener() {
                        @Override
                        public void onAnimationUpdate(final float progress) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setControlsAlpha(1.0f - progress);
                                }
                            });
                        }

                        @Override
                        public void onAnimationEnd() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideAllControls();
                                    setControlsAlpha(1.0f);
                                }
                            });
                        }

                        @Override
                        public void onAnimationStart() {
                        }
                    };
                } else {
                    beautifyAnimationListener = null;
                }

                // Final copy of the preview fragment for the capture callback.
                final PictureDecorateFragment capturedPresetFragment = presetFragment;
                RenderTarget.RenderTargetListener captureCallback = new RenderTarget.RenderTargetListener() {
                    @Override
                    public void onCaptured(final Frame frame) {
                        // Measures the time from the start of the capture task to the frame.
                        saveDurationMillis = System.currentTimeMillis() - startTime;
                        onPictureReady(onCompleteListener, hdPhoto, frame, capturedPresetFragment);
                        // The debug bitmap upload runs off the main thread.
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                saveDebugBitmap(frame.getFrameBuffer());
                            }
                        }, "reportUserExperience", ThreadPriority.NORMAL);
                        Logger.d(TAG, " mGenePicDuration = " + saveDurationMillis);
                    }

                    @Override
                    public void onCaptureFail() {
                        // A failed capture goes down the same path with a null frame, which resets
                        // the capture state.
                        onPictureReady(onCompleteListener, hdPhoto, null, null);
                    }
                };

                // HD captures carry the preview fragment and the fade listener in the request's
                // animation listeners.
                CaptureRequest request = new CaptureRequest(captureType, frameProcessor, captureCallback);
                if (hdPhoto) {
                    List<BeautyScheduler.FragmentAnimationListener> callbacks = request.getAnimationListeners();
                    callbacks.add(presetFragment);
                    callbacks.add(beautifyAnimationListener);
                }
                // Hands the request to the camera.
                CameraViewHelper.Companion.setCaption(glView, request);
            }
        };
        // The capture task is posted so that it runs after the shutter and panel changes above.
        mainHandler.post(takePictureRunnable);
    }

    /**
     * Turns a captured frame into a preview or a fast save, then reports it. A null frame resets
     * the decorate manager, the capture views and the saver.
     */
    private void onPictureReady(Runnable onCompleteListener, boolean hdPhoto,
                                Frame frame, PictureDecorateFragment presetFragment) {
        if (frame == null) {
            DecorateManager.getInstance().onInitFailed();
            setTakingPicture(false);
            resetCaptureViews();
            pictureSaveController.resetState();
            return;
        }
        // The frame becomes the decorate source and sets up HD capture data before the preview
        // opens.
        DecorateManager.getInstance().setSource(frame);
        HqCaptureHelper.init(frame.getWidth(), frame.getHeight());
        HqCaptureHelper.onCaptureResult(hdPhoto, saveDurationMillis, CameraViewHelper.Companion.getCameraController(glView));
        // Reads the direction directly from the direction detector, which must not be null here.
        addPhotoToGrid(null, directionDetector.getDirection(), directionDetector.getLastDegree(), getFilterName(), getFilterLevel(), presetFragment);

        //设置拍照标记
        photoCapturedFlag = true;
        // Clears the trigger flags, so that the next shutter click counts as an icon click.
        volumeTriggered = false;
        triggeredByKey = false;

        //异步上报拍照数据
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reportTakePicture();
                CameraStatsReporter.getInstance().report(buildReportJson(1));
            }
        }, "reportTakePicture", ThreadPriority.LOW);

        // Runs any completion callback on the main thread.
        if (onCompleteListener != null) {
            mainHandler.post(onCompleteListener);
        }

        // In fast photo mode the shutter stays disabled until the save finishes in
        // fastPhotoCallback.
        setTakingPicture(false);
        if (pictureSaveController.isFastPhotoMode()) {
            setShutterEnabled(false);
        }

    }

    /**
     * Converts the captured frame to a bitmap for upload when collection is enabled. Format 0 is
     * NV21 and is converted to ARGB; format 1 already holds RGBA pixels and is copied directly.
     */
    private void saveDebugBitmap(Frame.FrameBuffer frameBuffer) {
        if (CollectionUploader.isEnabled() && frameBuffer != null && frameBuffer.buffer != null) {
            Bitmap bitmap = null;
            if (frameBuffer.format == 0) {
                // Four bytes per pixel, so a 1280 × 720 frame needs 3,686,400 bytes.
                ByteBuffer rgba = ByteBuffer.allocate(frameBuffer.width * frameBuffer.height * 4);
                JniYuvEntry.nv21ToArgb((byte[]) frameBuffer.buffer.array(), frameBuffer.width, frameBuffer.height, rgba.array());
                bitmap = Bitmap.createBitmap(frameBuffer.width, frameBuffer.height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(rgba);
            } else if (1 == frameBuffer.format) {
                bitmap = Bitmap.createBitmap(frameBuffer.width, frameBuffer.height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(frameBuffer.buffer.position(0));
            }
            // Other formats produce no bitmap and nothing is uploaded.
            if (bitmap != null) {
                CollectionUploader.upload(bitmap);
            }
        }
    }

    /**
     * HD capture needs all of the following: HQ not switched off in storage, remaining HQ uses, a
     * positive hqTakePictureTimes, a device level that passes, a camera that supports HQ, no split
     * screen, idle face detection, and no high frame rate.
     */
    protected boolean canTakeHqPicture() {
        CameraInfo fuCameraInfo = CameraViewHelper.Companion.getCameraInfo(glView);
        int hqTimes = CompatConfig.cameraCompat.hqTakePictureTimes;
        boolean existTimes = isHqTimesAvailable(hqTimes);
        boolean levelOk = StringUtils.isDeviceLevelOk(getActivity());
        boolean hqSupported = fuCameraInfo != null && fuCameraInfo.hqSupported;
        boolean isInSplitScreenMode = SplitScreenUtils.isInSplitScreen(getActivity());
        boolean detectBusy = FaceVisionManager.getInstance().isDetectBusy();
        boolean highFrameRate = HqCaptureHelper.isHighFrameRate();
        boolean disableHq = AppEnvironment.getInstance().getSysStorage().getInt("sys.hqtakepicture.close", 0) == 1;
        return !disableHq && existTimes && hqTimes > 0 && levelOk
                && hqSupported && !isInSplitScreenMode
                && !detectBusy && !highFrameRate;
    }

    /**
     * Builds and sends the photo report, adding the session time, the save time, face info and
     * pose info.
     */
    void reportTakePicture() {
        JSONObject jsonObject = buildReportJson(1);

        long l = System.currentTimeMillis() - openCaptureStart;
        try {
            // A session time of 0 or less is reported as 0.
            jsonObject.put("open_capture_time", l <= 0 ? 0L : l);
            jsonObject.put("save_time", String.valueOf(saveDurationMillis));
            jsonObject = FaceReportUtil.appendFaceInfo(jsonObject);
            // Reset so that the next report does not reuse this save time.
            saveDurationMillis = -1;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.w(TAG, e.toString());
        }
        DataReporter.reportJson("take_picture", PostureReport.appendPoseInfo(jsonObject), ReportChannel.TOUTIAO);
    }

    /**
     * Starts a countdown unless a clip is recording. The first tick comes without delay and then
     * one tick per second follows.
     */
    void startCountdown(int countDownValue) {
        if (isRecordingVideo) {
            return;
        }
        // The countdown counts as taking a picture, so keys are blocked until the countdown ends
        // or is cancelled.
        setTakingPicture(true);
        countdownValue = countDownValue;
        settingController.setContentHidden(true);
        hideCaptureViews();
        isCountingDown = true;
        countdownTimer = new DelayedHandler(Looper.getMainLooper(), countdownCallback);
        countdownTimer.start(0L, 1000L);
    }

    /**
     * Recording needs API 18 (Jelly Bean MR2). Older systems turn video off and store 0 in setting
     * 20030.
     */
    void checkRecordSupport() {
        boolean recordSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        if (!recordSupport) {
            supportsVideo = false;
            AppEnvironment.getInstance().getAccount().getSettingStore().setInt(20030, 0);
        }
    }

    /**
     * Video is offered only when setting 20030 is 1 and the picture count from setting 20117 is 2
     * to 6. A count of 3 allows video, while 1 or 7 does not.
     */
    void updateRecordSupport() {
        if (rootView == null) {
            return;
        }
        SettingStore settings = AppEnvironment.getInstance().getAccount().getSettingStore();
        boolean recordSupport = settings.getInt(20030, 1) == 1;
        int genPicCount = AppEnvironment.getInstance().getAccount().getSettingStore().getInt(20117, 0);
        if (genPicCount > 6 && recordSupport) {
            supportsVideo = false;
            AppEnvironment.getInstance().getAccount().getSettingStore().getInt(20030, 0);
        } else {
            supportsVideo = recordSupport && genPicCount > 1;
        }
        if (!supportsVideo) {
            return;
        }
    }

    /**
     * 获取美颜滤镜名称
     */
    private String getFilterName() {
        // An empty name when no filter is selected.
        GPUFilter currentFilter = this.currentFilter;
        if (currentFilter == null) {
            return "";
        }
        return currentFilter.getFaceModeName();
    }

    /**
     * 获取美颜滤镜强度
     */
    private float getFilterLevel() {
        // Level 0 when no filter is selected.
        GPUFilter currentFilter = this.currentFilter;
        if (currentFilter == null) {
            return 0f;
        }
        return currentFilter.getFaceModeLevel();
    }

    /**
     * Collects the settings and capture state for a session report. Type 1 is a photo and type 2 a
     * video.
     */
    private CameraSessionReporter.Params buildReportParams(int type) {
        CameraSessionReporter.Params data = new CameraSessionReporter.Params();
        data.type = type;
        data.flashOn = settingController.isSettingOn(1);
        data.touchCaptureOn = settingController.isSettingOn(4);
        // Countdown counts as on for any non-zero setting 3.
        data.countdownOn = settingController.getSettingValue(3) != 0;
        data.beautyOn = isBeautyOn();
        data.frontCamera = isFrontCamera();
        data.directionDetector = directionDetector;
        data.direction = recordDirection;
        data.ratio = ratioText;
        data.pictureSource = lastTriggerSource;
        data.videoSource = lastVolumeSource;
        data.recordDuration = videoDuration;
        data.sceneName = sceneName;
        data.filter = currentFilter;
        data.photoPath = photoSavePath;
        data.countdownValue = settingController.getSettingValue(3);
        data.extraSettingOn = settingController.isSettingOn(8);
        data.fastPhoto = pictureSaveController.isFastPhotoMode() ? "on" : "off";

        // Makeup removal is reported on unless the removal switch is disabled or its flag is 0.
        boolean disableMakeup = AppEnvironment.getInstance().getSysStorage().getInt("sys.disable.delete.makeup", 0) == 1;
        boolean madeUp = AppEnvironment.getInstance().getSysStorage().getInt("sys.delete.makeup.flag", 1) == 1;
        if (!disableMakeup && madeUp) {
            data.makeupRemoval = "on";
        } else {
            data.makeupRemoval = "off";
        }
        // Mirror is on unless the switch flag is 0.
        data.mirror = AppEnvironment.getInstance().getSysStorage().getInt("sys.mirror.switch.flag", 1) == 1 ? "on" : "off";
        data.extraInfo = ReportContext.getInstance().extraInfo;
        return data;
    }

    /**
     * Builds the report and copies back the sources the reporter may have changed.
     */
    @Override
    protected JSONObject buildReportJson(int modeParam) {
        CameraSessionReporter.Params report = buildReportParams(modeParam);
        CameraSessionReporter.build(report);
        lastTriggerSource = report.pictureSource;
        lastVolumeSource = report.videoSource;
        return report.result;
    }

    @Override
    boolean isSettingShowing() {
        return settingController.isShowing();
    }

    /**
     * Restores the filter panel's selection after a capture closed it, unless the page is being
     * removed. The flag is cleared in both cases.
     */
    protected void restoreFilterAfterCapture() {
        if (isPageRemoving()) {
            return;
        }
        //用户手动收起了滤镜面板，拍摄完成后还原
        if (shouldRestoreFilter && filterPanel != null) {
            filterPanel.restoreSelection();
        }
        shouldRestoreFilter = false;
    }

    @Override
    public void onFilterTabSelected(int pos) {
        // The settings controller learns of the tab change before the base class.
        settingController.onTabChanged();
        super.onFilterTabSelected(pos);
    }

    /**
     * Passes the beauty gear change to setBeautyLevel.
     */
    @Override
    public void onBeautyGearChanged(int filterIndex, int gearValue) {
        setBeautyLevel(filterIndex, gearValue);
    }

    /**
     * Calls setContentHidden with false. startRecord calls this when a clip starts.
     */
    private void hideSettingContent() {
        settingController.setContentHidden(false);
    }

    /**
     * A timeout ends the clip and its timer. Otherwise the controls come back.
     */
    private void onRecordTimeoutChanged(boolean timeout) {
        if (timeout) {
            stopRecord(recordStartTime);
            recordTimesLayout.setVisibility(View.GONE);
            cameraAnimator.stopAnimation(recordTimesPoint);
        } else {
            showAllControls();
        }
    }

    /**
     * Back camera detection runs every 500 ms. Any old listener is removed before the new one
     * starts its 500 ms timeout.
     */
    protected void startFaceDetect() {
        if (glView != null && !isFrontCamera()) {
            glView.getFuCameraCore().setDetectInterval(500);
        }

        if (faceDetectCallback != null) {
            FaceVisionManager.getInstance().removeListener(faceDetectCallback);
        }
        faceDetectCallback = new FaceDetectListener(500L, true);
        FaceVisionManager.getInstance().addListener(faceDetectCallback);
    }

    /**
     * Always true for the back camera. The front camera depends on supportFrontFlash.
     */
    private void updateFrontFlashSupport() {
        // The back camera's flash reads setting 6 as well; only the front camera needs front flash.
        settingController.setFrontFlashSupported(!isFrontCamera() || supportFrontFlash());
    }

    /**
     * Fades the shutter out over 300 ms, then resets its button if the fragment is still attached
     * and not being removed.
     */
    public void fadeOutShutter() {
        Animation scaleOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        scaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() != null && !isRemoving()) {
                    shutterController.resetButton();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scaleOutAnim.setDuration(300);
        shutterController.startAnimation(scaleOutAnim);
    }

    /**
     * Re-applies the torch when its setting changes.
     */
    @Override
    public void onTorchSettingChanged(boolean enabled) {
        updateTorch();
    }

    /**
     * Passes the fast photo switch to the saver once it exists.
     */
    @Override
    public void onFastPhotoChanged(boolean enabled) {
        if (pictureSaveController != null) {
            pictureSaveController.setFastPhotoEnabled(enabled);
        }
    }

    @Override
    public boolean isRecording() {
        return isRecordingVideo;
    }

    @Override
    public boolean isShutterPressed() {
        return shutterPressed;
    }

    /**
     * Asks for storage permission, retrying on request. On a refusal marked never-ask-again it
     * shows the settings guide. The click result is recorded in the params map.
     */
    private void requestStoragePermission() {
        if (PermissionHelper.hasPermissions(AppEnvironment.getInstance().getContext(),
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            Logger.i(TAG, "checkShowAudioPermission: already got storage permission");
            return;
        }
        final Activity context = getActivity();
        if (context != null) {
            final Map<String, String> params = new HashMap<>();
            params.put("permission", "storage");
            params.put("enter_from", "album");
            PermissionHelper.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallback() {
                @Override
                public void onResult(boolean allow) {
                    if (!allow) {
                        params.put("click", "refuse");
                        if (PermissionHelper.isNeverAskAgain(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            params.put("click", "no_longer_remind");
                            showPermissionGuide(getActivity().getResources().getString(R.string.str_open_sdcard_perm_request),
                                    "storage");
                        }
                    } else {
                        params.put("click", "allow");
                    }
                }

                @Override
                public void onRetry() {
                    PermissionHelper.requestPermissions(getActivity(),
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this);
                }
            });
        }
    }

    /**
     * Asks WebJsManager whether an H5 entrance exists.
     */
    @Override
    public boolean hasH5Entrance() {
        return WebJsManager.getInstance().hasEntrance();
    }

    /**
     * The camera type row is hidden as well during effect preview.
     */
    @Override
    protected void hideForEffectPreview() {
        super.hideForEffectPreview();
        cameraTypeView.setVisibility(View.GONE);
    }

    /**
     * Long video is camera type 1.
     */
    @Override
    protected boolean isLongVideoMode() {
        return captureMode == 1;
    }

    @Override
    protected boolean isLongVideoRecording() {
        return isLongVideoMode() && isRecordingVideo;
    }

    /**
     * Shows a tip when smart beauty completes.
     */
    @Override
    protected void onSmartBeautyCompleted() {
        super.onSmartBeautyCompleted();
        tipView.show(R.string.tip_smart_beauty_completely);
    }

    @Override
    protected void showEffectTip(CharSequence tip) {
        tipView.show(tip);
    }

    /**
     * Returns a render only for front-camera frames when mirroring is switched off. It flips the
     * frame about its centre: horizontally for directions other than 1 and 3, and vertically for
     * those. In every other case it returns null.
     */
    private FrameRender getMirrorRender(FrameProcessor.ProcessParams params) {
        if (!isFrontCamera()) {
            return null;
        }
        if (AppEnvironment.getInstance().getSysStorage().getInt("sys.mirror.switch.flag", 1) == 0) {
            Logger.i(TAG, "getPostProcessor: enableMirror == false");
            float[] mCoordinate = new float[16];
            Matrix.setIdentityM(mCoordinate, 0);
            Matrix.translateM(mCoordinate, 0, 0.5f, 0.5f, 0);
            // Stores the direction derived from the capture degrees, for both the flip and later
            // use.
            recordDirection = StringUtils.degreeToDirection(phoneOrigDegrees);
            if (recordDirection != 1 && recordDirection != 3) {
                Matrix.scaleM(mCoordinate, 0, -1.0f, 1.0f, 1);
            } else {
                Matrix.scaleM(mCoordinate, 0, 1.0f, -1.0f, 1);
            }
            // Translating to the centre, scaling and translating back flips about (0.5, 0.5)
            // instead of about the origin.
            Matrix.translateM(mCoordinate, 0, -0.5f, -0.5f, 0);
            return new NormalFrameRender(mCoordinate);
        }
        return null;
    }

    /**
     * Detection-result version of faceInfoListener for the back camera. It focuses on the centre
     * of the face bounds, or on the preview centre for a null result or no faces.
     */
    private void handleFaceDetect(DetectResult result) {
        if (isFrontCamera() || focusView == null || previewView == null) {
            return;
        }

        final int width = previewView.getWidth();
        final int height = previewView.getHeight();
        Point asynCurrentPoint = null;
        Point listenerFacePoint;

        // This uses the same mapping as faceInfoListener, but takes the centre of bounds. A null
        // result or zero faces focuses on the preview centre.
        if (result != null && result.faceCount > 0) {
            asynCurrentPoint = new Point(result.bounds.centerX(), result.bounds.centerY());
            // Scales from detection width to preview width, the same way as faceInfoListener.
            float scaleRatio = (float) width / result.width;
            listenerFacePoint = new Point((int) (asynCurrentPoint.x * scaleRatio),
                    (int) (asynCurrentPoint.y * scaleRatio));

            if (1 == gridRotateMode) {
                listenerFacePoint.x = (int) (listenerFacePoint.x * 0.65f + ScreenUtils.getScreenWidth(getActivity()) * 0.175f);
                listenerFacePoint.y = (int) (listenerFacePoint.y * 0.65f + ScreenUtils.getScreenHeight(getActivity()) * 0.175f);
            }
        } else {
            listenerFacePoint = new Point();
            listenerFacePoint.x = width / 2;
            listenerFacePoint.y = height / 2;
        }

        // The ratio 2 offset applies here too.
        if (cameraRatio == 2) {
            listenerFacePoint.y = listenerFacePoint.y + BaseCameraFragment.baseTopOffset;
        }

        final Point polishedFacePoint = listenerFacePoint;
        final Point originalFacePoint = (asynCurrentPoint == null ? listenerFacePoint : asynCurrentPoint);
        // The ring uses screen coordinates and the focus uses detection coordinates.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                focusView.showFocus(polishedFacePoint.x, polishedFacePoint.y);
                CameraViewHelper.Companion.setFocusPoint(glView, originalFacePoint, width, height);
            }
        });
    }

    /**
     * Ratio label for reports. For ratio type 1, grids 0, 1 and 2 or 3 map to "9:16", "3:4" and
     * "1:1". All other cases give "9:16".
     */
    private String convertPreviewRecordTip(int ratioType, int gridId) {
        switch (ratioType) {
            case 1:
                switch (gridId) {
                    case 0:
                        return "9:16";
                    case 1:
                        return "3:4";
                    case 2:
                    case 3:
                        return "1:1";
                    default:
                        return "9:16";
                }
            case 0:
                return "9:16";
            default:
                return "9:16";
        }
    }

    /**
     * Same as convertPreviewRecordTip except that grid 3 gives "Round".
     */
    private String convertRatioText(int ratioType, int gridId) {
        switch (ratioType) {
            case 1:
                switch (gridId) {
                    case 0:
                        return "9:16";
                    case 1:
                        return "3:4";
                    case 2:
                        return "1:1";
                    case 3:
                        return "Round";
                    default:
                        return "9:16";
                }
            case 0:
                return "9:16";
            default:
                return "9:16";
        }
    }

    /**
     * Empty hook that onFragmentVisible calls after its setup.
     */
    public void onAfterVisible() {
    }

    /**
     * Empty hook that onFragmentInvisible calls first.
     */
    public void onBeforeInvisible() {
    }

    /**
     * Empty here. showAdEffect calls it after hiding for the effect preview.
     */
    @Override
    public void showEffectPreview() {
    }

    /**
     * No extra panel on this page.
     */
    @Override
    protected boolean hasExtraPanel() {
        return false;
    }

    /**
     * Empty hook called at the end of onAttach.
     */
    public void onAttachExtra() {
    }

    /**
     * Empty hook called in onDetach before the base class detach.
     */
    public void onDetachExtra() {
    }

    /**
     * Returns false here, so volume keys reach the shutter path in onKeyDown.
     */
    protected boolean isVolumeControlEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_camera_main;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.transparent;
    }

    /**
     * Focuses on the first face found, or on the preview centre once the timeout passes without a
     * face. Either event happens once per listener. Face count changes are passed on every time
     * they happen.
     */
    class FaceDetectListener implements DetectController.ResultListener {

        /**
         * Last face count passed on to onFaceCountChanged.
         */
        private int faceCount = 0;
        /**
         * Once set, neither a face nor the timeout changes the focus again.
         */
        private boolean faceFound = false;
        private long timeoutMillis = 1000L;
        /**
         * Start of the timeout window. It is set at construction when startNow is true, or else on
         * the first result.
         */
        private long startMillis = 0L;

        FaceDetectListener(long timeoutMillis, boolean startNow) {
            this.timeoutMillis = timeoutMillis;
            if (startNow) {
                startMillis = System.currentTimeMillis();
            }
        }

        @Override
        public void onResult(DetectResult result) {
            // The first result with a face focuses on it.
            if (!faceFound && result.faceCount > 0) {
                faceFound = true;
                handleFirstFace(result);
            }
            if (!faceFound) {
                // 超时仍未检测到人脸时按画面中心处理
                if (startMillis == 0L) {
                    // Without startNow, the first faceless result starts the window.
                    startMillis = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - startMillis >= timeoutMillis) {
                    // With a 500 ms timeout, a faceless result arriving 520 ms after the start
                    // focuses on the centre.
                    handleNoFaceTimeout();
                    faceFound = true;
                }
            }

            // Only changes are passed on, so repeated counts do not call onFaceCountChanged.
            if (result.faceCount != faceCount) {
                updateFaceCount(result.faceCount);
                faceCount = result.faceCount;
            }
        }

        void handleFirstFace(DetectResult result) {
            handleFaceDetect(result);
        }

        void handleNoFaceTimeout() {
            handleFaceDetect((DetectResult) null);
        }

        void updateFaceCount(int faceCount) {
            onFaceCountChanged(faceCount);
        }

    }

    /**
     * Shows the device angle in the debug text and stores it for phoneDirectionClick. A degree of
     * -1 picks the first of the two text strings.
     */
    class DirectionListener implements DirectionDetector.DirectionCallback {

        @Override
        public void onOrientation(final int degree) {
            // Angles arrive off the main thread, so the text is set through a post.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    phoneDirectionText.setText(String.format(Locale.CHINA,
                            degree == -1 ? "\u89d2\u5ea6\u4e0d\u53ef\u8bc6\u522b\uff0c\u8bf7\u53cd\u9988"
                                    : "\u624b\u673a\u65cb\u8f6c\u89d2\u5ea6\uff1a%d", Integer.valueOf(degree)));
                    // Stored after the text, so a later tap saves the shown angle.
                    phoneRotationAngle = degree;
                }
            });
        }
    }

    /**
     * Each bar's change runs applySeekBarChange. Touch start and stop do nothing.
     */
    class ParamSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            applySeekBarChange(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
