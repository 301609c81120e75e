/*
 * Hosts a camera preview, opens the camera through CameraViewHelper, and connects the effect
 * engine's settings to the renderer. onCreate and initView register event-bus, app-state and
 * layout listeners; each is removed in onDestroy or onDestroyView. When the fragment becomes
 * visible, startCamera either restarts preview on the existing view or calls release(), which runs
 * initCameraRunnable to build the view, create a CameraRequest and open the camera; the open
 * callbacks start preview and post onCameraReady to the main thread. Status changes from
 * EffectEngineController arrive in effectStatusListener, which pushes each enabled effect's stored
 * percentage and the combined detect flags back into the engine and the render core. fuCameraView,
 * frontCamera, cameraReady and shouldPromptPermission are shared across these paths. Subclasses
 * react through the empty protected hooks.
 */
package com.lemon.faceu.plugin.camera.cute;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lemon.base.permission.PermissionCallback;
import com.lemon.base.permission.PermissionHelper;
import com.lemon.faceu.common.statistics.StatisticsManager;
import com.lemon.faceu.common.compatibility.CompatChecker;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.effect.EffectUtils;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.env.AppStateManager;
import com.lemon.faceu.common.events.CompatRefreshEvent;
import com.lemon.faceu.common.events.ResumeCameraEvent;
import com.lemon.faceu.common.events.SurfaceRefreshEvent;
import com.lemon.faceu.common.timing.LaunchLog;
import com.lemon.faceu.common.timing.LaunchTimeMonitor;
import com.lemon.faceu.common.permission.PermissionUtils;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageSharpnessFilter;
import com.lemon.faceu.openglfilter.gpuimage.filtergroup.GPUImageFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.filtergroup.MultiGroupFilter;
import com.lemon.faceu.openglfilter.audio.Recorder;
import com.lemon.faceu.plugin.camera.capture.HqCaptureHelper;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lemon.faceu.plugin.camera.helper.DetectFlagManager;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.plugin.camera.misc.PreviewSize;
import com.lemon.faceu.plugin.camera.render.CameraEventAdapter;
import com.lemon.faceu.plugin.camera.render.CameraRequest;
import com.lemon.faceu.plugin.camera.render.EffectAdapter;
import com.lemon.faceu.plugin.camera.render.FilterAdapter;
import com.lemon.faceu.plugin.camera.render.FrameRenderer;
import com.lemon.faceu.plugin.camera.state.CameraStateListener;
import com.lemon.faceu.plugin.camera.state.CameraStatus;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.DelayedHandler;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.libcamera.R;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.draletro.beauty.uimodule.lazy.BaseFragment2;
import com.draletro.beauty.uimodule.widget.PermissionDialog;
import com.lm.camerabase.app.AppContextHolder;
import com.lm.camerabase.config.CameraBaseConfig;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.camerabase.state.CameraStateManager;
import com.lm.fucamera.buffer.CameraParams;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.camera.CameraInfo;
import com.lm.fucamera.direction.DirectionDetectorFactory;
import com.lm.fucamera.display.CameraView;
import com.lm.fucamera.display.CameraViewApi;
import com.lm.fucamera.display.ImageProvider;
import com.lm.facevision.FaceVisionManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base camera fragment. Subclasses customise it by overriding the empty protected hooks (gesture,
 * layout, ready, release and surface callbacks) and the policy methods such as
 * shouldReleaseOnPause, isMirrorEnabled and getPreferredCameraSize.
 */
public class CuteCameraFragment extends BaseFragment2 implements CameraControl {

    static final String TAG = "CuteCameraFragment";
    private static final boolean DEBUG = false;
    public static final int RESULT_CODE = 108;

    /**
     * Static, so it is shared by every instance in the process. It is false until consumeFirstRun
     * first runs, then stays true.
     */
    private static boolean firstRun;
    /**
     * Static guard so that applyCameraConfig copies the compat settings into CameraBaseConfig only
     * once per process.
     */
    private static boolean configApplied;

    protected boolean initialized = false;
    protected boolean upgradeFragmentShowing = false;
    /**
     * Assigned only in createCameraView and cleared by releaseCameraView(true) and the reset
     * listener, so it may be null at any time. Most callers check it or pass it to
     * CameraViewHelper. Being volatile, a null written on one thread is seen by event and
     * GL-thread callbacks reading it elsewhere.
     */
    protected volatile CameraViewApi fuCameraView;
    protected GestureBgLayout gestureBgLayout;
    protected View captureAnimView;
    protected RelativeLayout gpuImageContainer;
    /**
     * True between a pauseOnBackground call and the matching resumeFromBackground. It decides
     * which resume call resumeCamera makes.
     */
    private volatile boolean pendingRecover = false;
    private RefreshSurfaceListener refreshSurfaceListener = null;
    /**
     * Added to CameraStateManager in onCreate and removed in onDestroy.
     */
    private final CameraStateListener cameraStateListener = new CameraStateListener();
    /**
     * Last value passed to setExposure; it is pushed to the engine again when an effect status of
     * type 1002 arrives.
     */
    float exposure = 0.0f;
    /**
     * Effect id last given to applyDeformConfig. Zero means none has been applied, so
     * reapplyDeformConfig does nothing.
     */
    private long deformConfigId = 0;

    /**
     * Created lazily and started once in initCameraRunnable, then kept for the fragment's
     * lifetime.
     */
    protected DirectionDetector directionDetector;
    /**
     * Set to the current time plus 2000 ms each time a camera switch starts in enableBeauty.
     */
    protected long switchDeadline = 0;

    private GPUImageSharpnessFilter sharpnessFilter;
    private PermissionDialog permissionDialog;
    /**
     * The last CameraRequest built by createCameraConfig. previewSizeListener updates its flags in
     * place instead of building a new one.
     */
    private CameraParams cameraConfig;
    /**
     * Request code matched in onActivityResult to handle the result of the permission flow.
     */
    protected final int PERMISSION_REQUEST_CODE = 0x123;
    /**
     * Gates the permission request made after a failed open. It is set false once a request is
     * made or the user declines in onActivityResult, and set back to true in onAppResumed while
     * the camera is not ready.
     */
    private boolean shouldPromptPermission = true;

    /**
     * Paused and resumed on the GL thread when the fragment is hidden or shown, and paused when a
     * ResumeCameraEvent asks for it.
     */
    protected GPUImageFilterGroupBase filterGroup = new GPUImageFilterGroup();
    ViewGroup rootView;

    /**
     * Written by enableFocus; onFragmentVisible clears it and onFragmentInvisible sets it.
     */
    boolean effectFlag = false;
    /**
     * Reported to onPreviewStateChanged and the fragment callback each time no face is detected.
     */
    boolean previewFlag = true;
    boolean reloadFlag = false;
    /**
     * Written by enableSticker, following the same visible/invisible toggling as effectFlag.
     */
    boolean visibilityFlag = false;
    protected boolean lockedFlag = false;

    protected int mode = 0;

    /**
     * Last container size seen by globalLayoutListener, so that layout work runs only when the
     * size actually changes.
     */
    int containerWidth;
    int containerHeight;

    /**
     * Applied by updateFilterEnabled to the sub-filter at index 10 of a MultiGroupFilter.
     */
    public boolean filterEnabled = false;
    public boolean touchFocusEnabled = true;
    /**
     * ANDed with the camera's own autoMetering capability in isAutoMeteringEnabled.
     */
    public boolean autoMeteringEnabled = true;

    /**
     * True while the permission dialog is up. While it is true, ensureCameraPermission does not
     * start another request; onActivityResult and the dismiss listener clear it.
     */
    protected boolean permissionDialogShowing = false;
    /**
     * Starts true, becomes false when an open fails and true again when one succeeds.
     * ensureCameraPermission and onAppResumed read it.
     */
    protected boolean cameraReady = true;
    /**
     * Optional listener set through setSizeListener; every use checks it for null.
     */
    FragmentCallback fragmentCallback;

    /**
     * When false, ResumeCameraListener ignores resume events for this fragment.
     */
    protected boolean resumeEnabled = true;

    /**
     * Set on the main thread when a SurfaceRefreshEvent arrives and cleared by every camera
     * release through resetSurfaceRefreshFlag.
     */
    private boolean surfacePending = false;

    public static boolean isHdSupported() {
        return CompatConfig.instance.supportHd;
    }

    /**
     * Registered on "CamerPreviewSizeChange" only between onResume and onPause. It restarts the
     * camera in three steps: release while keeping the view, refresh the request's flags, then
     * start again.
     */
    private EventListener previewSizeListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // manually is false here, so the view stays in the container and startCamera can
            // restart preview on the same view.
            releaseCamera();

            // cameraConfig stays null until the first createCameraConfig call. After that only the
            // experiment and mirror flags are refreshed; the preview size is kept.
            if (null != cameraConfig) {
                ((CameraRequest) cameraConfig).updateConfig(
                        isExperimentEnabled(CompatConfig.instance.cameraType),
                        isMirrorEnabled()
                );

                // Here the static flag is the OR of experiment and mirror. In createCameraConfig
                // it is set from the experiment value alone.
                CameraEventAdapter.experimentFlag = isExperimentEnabled(
                        CompatConfig.instance.cameraType) || isMirrorEnabled();
            }

            // startCamera restarts preview on the existing view; if that fails or no view exists,
            // it rebuilds everything through release().
            startCamera();
            return false;
        }
    };

    /**
     * Reads experiment key 20171 with Integer.MAX_VALUE as an "absent" sentinel. Examples: key
     * absent and i == 2 gives true; key absent and any other i gives false; key present as 1 gives
     * true for every i; key present as 0 gives false.
     */
    public static boolean isExperimentEnabled(int i) {
        int value = AppEnvironment.getInstance().getExperimentConfig().getExperimentValues().getInt(20171, Integer.MAX_VALUE);
        if (value == Integer.MAX_VALUE) {
            return i == 2;
        }

        // At this point the key is known to exist, so the default 0 passed here is not used for a
        // present key.
        return AppEnvironment.getInstance().getExperimentConfig().getExperimentValues().getInt(20171, 0) == 1;
    }

    /**
     * Runs synchronously on the caller's thread whenever release() is called. It copies the global
     * config, creates the direction detector and the view if needed, builds a camera request and
     * opens the camera.
     */
    Runnable initCameraRunnable = new Runnable() {
        @Override
        public void run() {
            // Applied before the attached check, so the global settings are in place even when the
            // method returns early.
            applyCameraConfig();
            // If the view is already attached to a camera, nothing more is done: no reopen and no
            // launch logging.
            if (CameraViewHelper.Companion.isAttached(fuCameraView)) {
                return;
            }

            LaunchLog.logStart("Cute Camera open");

            onCameraInitStart();

            LaunchTimeMonitor.cameraInitBeginTime = System.currentTimeMillis();
            // The detector is created and started only once; later runs reuse it.
            if (null == directionDetector) {
                directionDetector = DirectionDetectorFactory.create(AppEnvironment.getInstance().getContext());
                directionDetector.start();
            }

            FaceVisionManager.getInstance().setEnabled(false);
            Logger.i(TAG, "init camera");
            // Never null, because getCameraSizeOrDefault falls back to an HD or standard
            // full-screen size.
            final PreviewSize previewSize = getCameraSizeOrDefault();

            Point size = new Point(previewSize.getWidth(), previewSize.getHeight());
            final int cameraOrientation = previewSize.getOrientation();
            // createCameraView needs an Activity to construct the CameraView, so the open is
            // abandoned without one.
            if (getActivity() == null) {
                Logger.e(TAG, "init runnable fragment getactivity null");
                return;
            }

            // Any open camera is closed before the view is created and new parameters are applied.
            CameraViewHelper.Companion.closeCamera();
            // Does nothing if the view already exists, so the same view is reused across reopens.
            createCameraView(size);

            // createCameraConfig may swap a standard size for its HD counterpart and stores the
            // request in cameraConfig.
            CameraParams config = createCameraConfig(frontCamera, size, cameraOrientation);

            // The UI work in these callbacks is posted to mainHandler; the callbacks themselves
            // first check that the fragment is still attached and has an Activity.
            CameraViewHelper.Companion.applyParameters(fuCameraView, config, new CameraController.OpenCallback() {
                @Override
                public void onOpened(CameraInfo cameraInfo) {
                    if (isFragmentDetached() || getActivity() == null) {
                        return;
                    }

                    // Records the first successful open only; later reopens keep the original
                    // timestamp.
                    if (LaunchTimeMonitor.cameraInitTime == 0) {
                        LaunchTimeMonitor.cameraInitTime = System.currentTimeMillis();
                    }
                    LaunchLog.logStart("Cute Camera open");

                    // The facing is taken from the opened camera, which can differ from what was
                    // requested.
                    frontCamera = cameraInfo.frontCamera;
                    CameraStatus.getInstance().setFrontCamera(cameraInfo.frontCamera);

                    // Restoring this stops ensureCameraPermission from asking for permission
                    // again.
                    cameraReady = true;
                    Logger.i(TAG, "initCamera succeed");

                    // Reported only when enterFrom is non-empty; see reportLaunchStatus.
                    reportLaunchStatus("success");
                    if (LaunchTimeMonitor.cameraInitTime == 0) {
                        LaunchTimeMonitor.cameraInitTime = System.currentTimeMillis();
                    }

                    // Preview starts before onCameraReady is posted, so subclass and callback
                    // handlers see a running preview.
                    CameraViewHelper.Companion.startPreview(fuCameraView);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been removed between the post and this run, so
                            // the ready hooks are skipped in that case.
                            if (!isAdded()) {
                                return;
                            }
                            onCameraReady();

                            if (fragmentCallback != null) {
                                fragmentCallback.onCameraReady();
                            }
                        }
                    });

                    // The stored exposure and the actual facing are passed to the effect engine
                    // after every successful open.
                    effectMiddleware.applyExposure();
                    effectMiddleware.setFrontCamera(cameraInfo.frontCamera);

                    // Setting the system config key to 1 turns off the nv21 optimisation in the
                    // shared context holder. It is never turned back on here.
                    if (AppEnvironment.getInstance().getSysConfig().getInt("sys.disable.nv21.opt", 0) == 1) {
                        AppContextHolder.getInstance().nv21OptEnabled = false;
                    }
                }

                @Override
                public void onFailed() {
                    if (isFragmentDetached() || getActivity() == null) {
                        return;
                    }

                    reportLaunchStatus("failed");

                    // With cameraReady false, ensureCameraPermission will start a permission
                    // request.
                    cameraReady = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // After the first request, shouldPromptPermission is false, so later
                            // failures do not re-prompt until the app is resumed.
                            if (shouldPromptPermission) {
                                ensureCameraPermission();
                            }

                            Logger.e(TAG, "initCamera failed");
                            onCameraInitFailed();
                        }
                    });
                }
            });

            LaunchLog.logStep("Cute Camera open");
        }
    };

    ResetCameraListener resetCameraListener = null;
    ResumeCameraListener resumeCameraListener = null;

    /**
     * Holds the fragment weakly so that the static event-bus registration does not keep it alive.
     * On a reset event it detaches and drops the camera view.
     */
    private static class ResetCameraListener extends EventListener {
        private WeakReference<CuteCameraFragment> fragmentRef = null;

        public ResetCameraListener(final CuteCameraFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onEvent(Event e) {
            final CuteCameraFragment f = fragmentRef.get();

            if (f != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Logger.i(TAG, "RequestResetCameraAllListener release start, fragment: " + f);
                        if (f.fuCameraView != null) {
                            // releaseCameraView(true) removes the view from the container and
                            // already nulls the field. It also runs the release hook and clears
                            // the pending surface flag.
                            f.releaseCameraView(true);
                            f.fuCameraView = null;

                            Logger.i(TAG, "RequestResetCameraAllListener release end");
                        }
                    }
                };

                // View removal must happen on the main looper, so the teardown is posted when the
                // event arrives on another thread and run inline otherwise.
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    f.mainHandler.post(runnable);
                } else {
                    runnable.run();
                }
            }
            return false;
        }
    }

    /**
     * Weakly held like the reset listener. It resumes the camera and, when the event carries
     * pauseAudio, pauses the filter group on the GL thread.
     */
    private static class ResumeCameraListener extends EventListener {
        private WeakReference<CuteCameraFragment> fragmentRef = null;

        public ResumeCameraListener(CuteCameraFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onEvent(Event e) {
            final CuteCameraFragment f = fragmentRef.get();

            // Events are ignored once the fragment is collected or resumeEnabled is false.
            if (null != f && f.resumeEnabled) {
                f.resumeCamera();
                if (e instanceof ResumeCameraEvent) {
                    ResumeCameraEvent resumeCameraEvent = (ResumeCameraEvent) e;
                    final boolean pauseAudio = resumeCameraEvent.pauseAudio;
                    Logger.i(TAG, "RequestResumeCameraListener call, pauseAudio: " + pauseAudio);
                    if (pauseAudio) {
                        // The filter group is only paused or resumed through runOnGlThread, here
                        // and in onFragmentVisible and onFragmentInvisible.
                        CameraViewHelper.Companion.runOnGlThread(f.fuCameraView, new Runnable() {
                            @Override
                            public void run() {
                                GPUImageFilterGroupBase group = f.filterGroup;
                                if (group != null) {
                                    group.pauseFilter();
                                }
                            }
                        });
                    }
                }
            }
            return false;
        }
    }

    /**
     * Two modes. If the device supports background pause and the experiment is off, it pauses in
     * the background and sets pendingRecover. Otherwise it does a full pause followed by stop. It
     * does nothing without a camera controller.
     */
    protected void pauseCamera() {
        CameraController cameraController = CameraViewHelper.Companion.getCameraController(fuCameraView);
        if (cameraController == null) {
            return;
        }

        if (CompatConfig.instance.supportBackgroundPause && !isExperimentEnabled(CompatConfig.instance.cameraType)) {
            pendingRecover = true;
            cameraController.pauseOnBackground();
        } else {
            cameraController.pause();
            cameraController.stop();
        }
    }

    /**
     * Pairs with pauseCamera. If pendingRecover is set, it clears the flag and resumes from
     * background; otherwise it calls plain resume.
     */
    protected void resumeCamera() {
        CameraController cameraController = CameraViewHelper.Companion.getCameraController(fuCameraView);
        if (cameraController == null) {
            return;
        }

        if (pendingRecover) {
            pendingRecover = false;
            cameraController.resumeFromBackground();
        } else {
            cameraController.resume();
        }
    }

    /**
     * On a refresh event, asks the render core to draw again if the fragment and its view still
     * exist.
     */
    private static class RefreshSurfaceListener extends EventListener {
        private WeakReference<CuteCameraFragment> fragmentRef;

        public RefreshSurfaceListener(CuteCameraFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onEvent(Event e) {
            CuteCameraFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.fuCameraView != null) {
                    fragment.fuCameraView.getFuCameraCore().requestRender();
                }
            }
            return false;
        }
    }

    /**
     * Created in onCreate to reapply the last deform config on "SmartBeautyUpdateEvent", and
     * removed in onDestroy.
     */
    private EventListener smartBeautyListener;

    /**
     * Builds the effect pipeline. FrameRenderer and EffectAdapter both wrap the controller, and
     * the controller reports to frameRenderer and to effectStatusListener. Field initialisers run
     * before this body, so effectStatusListener is already set when it is passed in.
     */
    public CuteCameraFragment() {
        // Experiment key 20001 with default 1. If the key is absent or equals 1, the first open
        // requests the front camera.
        final boolean hasFrontCameraOnly = AppEnvironment.getInstance().getExperimentConfig().getExperimentValues().getInt(20001, 1) == 1;
        frontCamera = hasFrontCameraOnly;

        mainHandler = new Handler(Looper.getMainLooper());
        effectMiddleware = new EffectEngineController(AppEnvironment.getInstance().getContext());
        frameRenderer = new FrameRenderer(effectMiddleware);
        effectCallback = new EffectAdapter(effectMiddleware);
        effectMiddleware.setEffectCallback(frameRenderer);
        effectMiddleware.setEffectListener(effectStatusListener);
    }

    public void setUpgradeFragmentShowing(boolean show) {
        upgradeFragmentShowing = show;
        Logger.d(TAG, "setIsShowUpgradeFragment = " + show);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_cute_camera_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // Everything registered here is removed again in onDestroy.
        CameraStateManager.getInstance().addListener(cameraStateListener);
        resetCameraListener = new ResetCameraListener(this);
        EventBus.getInstance().addListener("ReqResetCameraAllEvent", resetCameraListener);

        resumeCameraListener = new ResumeCameraListener(this);
        EventBus.getInstance().addListener("ReqResumeCameraEvent", resumeCameraListener);

        refreshSurfaceListener = new RefreshSurfaceListener(this);
        EventBus.getInstance().addListener("ReFreshSurfaceEvent", refreshSurfaceListener);

        smartBeautyListener = new EventListener() {
            @Override
            public boolean onEvent(Event e) {
                reapplyDeformConfig();
                return false;
            }
        };
        EventBus.getInstance().addListener("SmartBeautyUpdateEvent", smartBeautyListener);

        // Examples: with both keys at their defaults (0 and 1), male makeup is disabled. If either
        // the disable key is 1 or the delete flag is 0, it is enabled.
        boolean disableDelMakeLment = AppEnvironment.getInstance().getSysConfig().getInt("sys.disable.delete.makeup", 0) == 1;
        boolean delMakeLment = AppEnvironment.getInstance().getSysConfig().getInt("sys.delete.makeup.flag", 1) == 1;
        if (disableDelMakeLment || !delMakeLment) {
            EffectEngineController.setMaleMakeupEnabled(true);
        } else {
            EffectEngineController.setMaleMakeupEnabled(false);
        }
    }

    /**
     * Called on smart-beauty updates. It pushes the last applied deform config again, or does
     * nothing if none was applied.
     */
    protected void reapplyDeformConfig() {
        if (deformConfigId != 0) {
            applyDeformConfig(deformConfigId);
        }
    }

    /**
     * The camera is closed before super.onDestroy, then the listeners added in onCreate are
     * removed, and the effect engine is torn down last.
     */
    @Override
    public void onDestroy() {
        if (fuCameraView != null) {
            CameraViewHelper.Companion.closeCamera();
        }
        super.onDestroy();

        EventBus.getInstance().removeListener("ReqResetCameraAllEvent", resetCameraListener);
        EventBus.getInstance().removeListener("ReqResumeCameraEvent", resumeCameraListener);
        EventBus.getInstance().removeListener("ReFreshSurfaceEvent", refreshSurfaceListener);
        EventBus.getInstance().removeListener("SmartBeautyUpdateEvent", smartBeautyListener);
        CameraStateManager.getInstance().removeListener(cameraStateListener);

        effectMiddleware.deinit();
    }

    /**
     * CompatConfig.initialize runs only when a device id is available; CompatChecker.check runs in
     * every case.
     */
    @Override
    @CallSuper
    protected void initView(View view, Bundle bundle) {
        if (!TextUtils.isEmpty(AppEnvironment.getInstance().getDeviceId())) {
            CompatConfig.initialize();
        }
        CompatChecker.check();

        rootView = (ViewGroup) view;
        gpuImageContainer = (RelativeLayout) rootView.findViewById(R.id.rl_activity_gpuimage_container);
        // Removed again in onDestroyView, so it lives as long as the view does.
        gpuImageContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        captureAnimView = rootView.findViewById(R.id.photo_capture_anim_view);

        gestureBgLayout = (GestureBgLayout) rootView.findViewById(R.id.rl_empty_background);

        // The gesture layout is optional in the layout; gesture enabling and disabling also check
        // it for null.
        if (gestureBgLayout != null) {
            gestureBgLayout.setGestureLsn(gestureListener);
        }

        // These three listeners are tied to the view's lifetime and are removed in onDestroyView.
        AppStateManager.getInstance().addListener(appStateListener);

        EventBus.getInstance().addListener(SurfaceRefreshEvent.ID, surfaceEventListener);
        EventBus.getInstance().addListener(CompatRefreshEvent.ID, compatEventListener);
    }

    /**
     * Forwards each gesture to a protected hook. On touch end the fragment callback is notified
     * before the hook. The single-tap result comes from onSingleTap.
     */
    GestureBgLayout.GestureListener gestureListener = new GestureBgLayout.GestureListener() {
        @Override
        public void onGestureDragStart() {
            CuteCameraFragment.this.onGestureDragStart();
        }

        @Override
        public void onGestureScaleStart() {
            CuteCameraFragment.this.onGestureScaleStart();
        }

        @Override
        public void onGestureTouchEnd() {
            if (fragmentCallback != null) {
                fragmentCallback.onGestureTouchEnd();
            }
            CuteCameraFragment.this.onGestureTouchEnd();
        }

        @Override
        public void onGestureLongPress() {
            CuteCameraFragment.this.onGestureLongPress();
        }

        @Override
        public void onGestureActionUp() {
            Logger.e(TAG, "onActionUp");
            CuteCameraFragment.this.onGestureActionUp();
        }

        @Override
        public void onGestureScrollEnd() {
            CuteCameraFragment.this.onGestureScrollEnd();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.e(TAG, "onSingleTap");
            return onSingleTap(e);
        }

        @Override
        public void onZoom(float level) {
            onZoomChanged(level);
        }
    };

    @Override
    public void onDestroyView() {
        gpuImageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        EventBus.getInstance().removeListener(SurfaceRefreshEvent.ID, surfaceEventListener);
        EventBus.getInstance().removeListener(CompatRefreshEvent.ID, compatEventListener);
        super.onDestroyView();

        AppStateManager.getInstance().removeListener(appStateListener);
    }

    /**
     * When shouldReleaseOnPause is true, the camera is released; otherwise only
     * stopDirectionDetector is called. In both cases the preview-size listener is removed and the
     * engine is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (shouldReleaseOnPause()) {
            releaseCamera();
        } else {
            stopDirectionDetector();
        }
        // The orientation helper is stopped and cleared on every pause.
        if (orientationHelper != null) {
            orientationHelper.stop();
            orientationHelper = null;
        }
        EventBus.getInstance().removeListener("CamerPreviewSizeChange", previewSizeListener);
        effectMiddleware.pause();
    }

    protected void onAppPaused() {
    }

    /**
     * Subclasses return false to keep the camera across onPause.
     */
    protected boolean shouldReleaseOnPause() {
        return true;
    }

    private void stopDirectionDetector() {
        DirectionDetector detector = directionDetector;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so preview-size changes are handled only while
        // resumed.
        EventBus.getInstance().addListener("CamerPreviewSizeChange", previewSizeListener);
        effectMiddleware.resume();
    }

    /**
     * Called through the completion runnable passed to switchCamera in enableBeauty.
     */
    protected void onCameraSwitched() {
    }

    /**
     * 切换摄像头
     */
    @Override
    public void enableBeauty(boolean front) {
        if (fuCameraView == null) {
            Logger.e(TAG, "switch camera on mGpuImageView is null");
            return;
        }

        final boolean hasFrontCamera = front;
        if (hasFrontCamera == frontCamera) {
            Logger.i(TAG, "is same camera, ignore it");
            return;
        }

        // Marks a 2000 ms window starting now.
        switchDeadline = System.currentTimeMillis() + 2000;

        final PreviewSize previewSize = getCameraSizeOrDefault();
        Point size = new Point(previewSize.getWidth(), previewSize.getHeight());
        final int cameraOrientation = previewSize.getOrientation();
        // Because front differs from frontCamera at this point, the toggle makes frontCamera equal
        // front. Example: frontCamera true and front false gives false.
        frontCamera ^= true;
        CameraParams config = createCameraConfig(frontCamera, size, cameraOrientation);

        // onOpened overwrites frontCamera with the facing actually opened. onFailed leaves the
        // toggled value in place. The runnable calls onCameraSwitched.
        CameraViewHelper.Companion.switchCamera(fuCameraView, config, new CameraController.OpenCallback() {
            @Override
            public void onOpened(CameraInfo cameraInfo) {
                frontCamera = cameraInfo.frontCamera;
                effectMiddleware.setFrontCamera(cameraInfo.frontCamera);

                CameraStatus.getInstance().setFrontCamera(cameraInfo.frontCamera);
            }

            @Override
            public void onFailed() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                onCameraSwitched();
            }
        });
    }

    /**
     * Index 10 may be empty, in which case nothing changes.
     */
    private void updateFilterEnabled(MultiGroupFilter filter) {
        GPUImageFilter subFilter = filter.getFilterAt(10);
        if (subFilter != null) {
            subFilter.setEnable(filterEnabled);
        }
    }

    protected PreviewSize getPreferredCameraSize() {
        // HD full screen when the compat config supports HD, standard full screen otherwise.
        if (isHdSupported()) {
            return PreviewSize.HD_FullScreen;
        }
        return PreviewSize.FullScreen;
    }

    /**
     * 禁止所有手势事件
     */
    @CallSuper
    protected void disableAllGestures() {
        Logger.e(TAG, "forbidAllAction");
        if (fuCameraView == null || gestureBgLayout == null) {
            return;
        }

        if (AppEnvironment.getInstance().getExperimentConfig().getExperimentValues().getInt(20092, 0) != 1) {
            gestureBgLayout.setGestureLsn(null);
        }
    }

    /**
     * 启用手势事件
     */
    @CallSuper
    protected void enableAllGestures() {
        // Reattaches the shared gestureListener, under the same null guards as disableAllGestures.
        Logger.e(TAG, "recoverAllAction mFuCameraView: " + fuCameraView + "  mRlEmptyBg: " + gestureBgLayout);
        if (fuCameraView == null || gestureBgLayout == null) {
            return;
        }
        gestureBgLayout.setGestureLsn(gestureListener);
    }

    /**
     * Empty gesture hooks that subclasses override; gestureListener calls them.
     */
    protected void onGestureTouchEnd() {
    }

    protected void onGestureDragStart() {
    }

    protected void onGestureScaleStart() {
    }

    protected void onGestureActionUp() {
    }

    protected void onGestureLongPress() {
    }

    protected void onGestureScrollEnd() {
    }

    protected void onZoomChanged(float level) {
    }

    /**
     * Because of the static guard, later changes to CompatConfig are not copied into
     * CameraBaseConfig again in this process.
     */
    private void applyCameraConfig() {
        if (!configApplied) {
            CameraBaseConfig.primarySetting = CompatConfig.instance.primarySetting;
            CameraBaseConfig.secondarySetting = CompatConfig.instance.secondarySetting;
            configApplied = true;
        }
    }

    @NonNull
    private CameraParams createCameraConfig(boolean frontCamera, Point originalSize, int orientation) {
        Point size = originalSize;
        if (originalSize.x == PreviewSize.FullScreen.getWidth() && originalSize.y == PreviewSize.FullScreen.getHeight()) {
            size = new Point(PreviewSize.HD_FullScreen.getWidth(), PreviewSize.HD_FullScreen.getHeight());
        } else if (originalSize.x == PreviewSize.WideScreen.getWidth() && originalSize.y == PreviewSize.WideScreen.getHeight()) {
            size = new Point(PreviewSize.HD_WideScreen.getWidth(), PreviewSize.HD_WideScreen.getHeight());
        }

        // A chained assignment that sets both the static CameraEventAdapter flag and the local
        // variable.
        boolean experimentEnabled = CameraEventAdapter.experimentFlag = isExperimentEnabled(CompatConfig.instance.cameraType);
        cameraConfig = new CameraRequest(frontCamera, size.x, size.y, orientation,
                experimentEnabled, isMirrorEnabled()
        );
        return cameraConfig;
    }

    protected boolean isMirrorEnabled() {
        return false;
    }

    @NonNull
    protected PreviewSize getCameraSizeOrDefault() {
        final PreviewSize previewSize = getPreferredCameraSize();

        if (previewSize == null) {
            if (isHdSupported()) {
                return PreviewSize.HD_FullScreen;
            }
            return PreviewSize.FullScreen;
        }
        return previewSize;
    }

    @CallSuper
    protected void onCameraInitStart() {
    }

    @CallSuper
    protected void onCameraReady() {
    }

    protected void onCameraInitFailed() {
    }

    /**
     * Called on the main thread right after surfacePending is set by surfaceEventListener.
     */
    protected void onPendingSurfaceRefresh() {

    }

    private void requestCameraPermission() {
        // If permission is already granted, it returns without touching shouldPromptPermission.
        if (PermissionHelper.hasPermissions(AppEnvironment.getInstance().getContext(), new String[]{"android.permission.CAMERA"})) {
            Logger.i(TAG, "requestCameraPermission: already got camera permission");
            return;
        }

        // Cleared before the request, so later failed opens do not trigger another system prompt.
        shouldPromptPermission = false;
        Activity activity = getActivity();
        if (activity != null) {
            final HashMap<String, String> permissionParams = new HashMap<>();
            permissionParams.put("permission", "camera");
            PermissionHelper.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, new PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (!granted) {
                        // After a denial, the in-app dialog is shown only when the system can
                        // still ask again. In both cases the rejection is reported.
                        if (!PermissionHelper.isNeverAskAgain(activity, "android.permission.CAMERA")) {
                            showPermissionDialog(getActivity().getResources().getString(R.string.str_camera_permission_closed), "camera");
                        }

                        DataReporter.report("click_reject_sys_popup", permissionParams, new ReportChannel[]{ReportChannel.TOUTIAO});
                    } else {
                        DataReporter.report("click_allow_sys_popup", permissionParams, new ReportChannel[]{ReportChannel.TOUTIAO});
                    }
                }

                @Override
                public void onRetry() {
                    // A retry re-requests the permission with the same callback object.
                    PermissionHelper.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, this);
                }
            });
            DataReporter.report("show_target_sys_popup", permissionParams, new ReportChannel[]{ReportChannel.TOUTIAO});
        }
    }

    /**
     * 授权弹窗是否显示
     */
    protected boolean isPermissionDialogShowing() {
        return permissionDialog != null;
    }

    /**
     * 显示引导用户开启权限的弹窗
     *
     * @param temp 弹窗标题
     * @param from 上报的权限类型
     */
    protected void showPermissionDialog(final String temp, final String from) {
        if (permissionDialog != null) {
            return;
        }

        permissionDialog = new PermissionDialog(getContext());
        permissionDialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming opens the app settings, stores 1 under user config key 63 and
                // dismisses the dialog.
                PermissionUtils.openAppSettings(getActivity());
                AppEnvironment.getInstance().getUserConfig().setInt(63, 1);
                permissionDialog.dismiss();
            }
        });
        permissionDialog.setTitleText(temp);
        permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed, and outside touches are disabled below, so the dialog
                // closes only through its confirm action.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                permissionDialogShowing = false;
                permissionDialog = null;
            }
        });
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setConfirmText(getString(R.string.str_open_mic_perm));
        permissionDialog.show();
        permissionDialogShowing = true;

        Map<String, String> params = new HashMap<>();
        params.put("permission", from);
        DataReporter.report("show_target_own_popup", params, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Bundle data, Bundle extra) {
        super.onActivityResult(requestCode, resultCode, data, extra);
        if (PERMISSION_REQUEST_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                PermissionUtils.openAppSettings(getActivity());
                AppEnvironment.getInstance().getUserConfig().setInt(63, 1);
                Map<String, String> params = new HashMap<>();
                params.put("permission", "camera");
                DataReporter.report("click_allow_own_popup", params, new ReportChannel[]{ReportChannel.TOUTIAO});
            } else {
                shouldPromptPermission = false;
                AppEnvironment.getInstance().getUserConfig().setInt(63, 0);
            }
            permissionDialogShowing = false;
        }
    }

    /**
     * True only when both the view and its render core exist; setFilter and resetFilter depend on
     * this.
     */
    boolean hasFuCameraCore() {
        return fuCameraView != null && fuCameraView.getFuCameraCore() != null;
    }

    @Override
    public void setFilter(Recorder mRecorder) {
        if (!hasFuCameraCore()) {
            return;
        }
        fuCameraView.getFuCameraCore().capture(new FilterAdapter(mRecorder));
    }

    @Override
    public void resetFilter() {
        if (!hasFuCameraCore()) {
            return;
        }
        // Restarts preview on the render core when one exists.
        fuCameraView.getFuCameraCore().startPreview();
    }

    protected void setReloadFlag(boolean flag) {
        reloadFlag = flag;
    }

    /**
     * A non-manual release: the view stays in the container.
     */
    protected void releaseCamera() {
        releaseCameraView(false);
    }

    protected void onBeforeCameraRelease() {
    }

    /**
     * 释放Camera
     *
     * @param manually 是否手动触发回收
     */
    protected void releaseCameraView(boolean manually) {
        onBeforeCameraRelease();
        DirectionDetector detector = directionDetector;
        if (manually) {
            CameraViewHelper.Companion.setViewActive(fuCameraView, false);
            gpuImageContainer.removeView((View) fuCameraView);
            fuCameraView = null;
        } else {
            CameraViewHelper.Companion.setViewActive(fuCameraView, true);
        }

        resetSurfaceRefreshFlag();
    }

    @CallSuper
    protected void resetSurfaceRefreshFlag() {
        surfacePending = false;
    }

    @Override
    public void release() {
        if (fuCameraView != null) {
            View surfaceView = (View) fuCameraView;
            surfaceView.setVisibility(View.VISIBLE);
        }
        initCameraRunnable.run();
    }

    protected void onFaceDetectUpdated() {

    }

    @Override
    public void setSizeListener(FragmentCallback callback) {
        fragmentCallback = callback;
    }

    @Override
    public void setZoom(float zoom) {
        CameraViewHelper.Companion.setZoom(fuCameraView, zoom);
    }

    protected boolean isFrontCamera() {
        return frontCamera;
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        if (isTouchFocusEnabled()) {
            final Point point = new Point((int) event.getRawX(), (int) event.getRawY());
            CameraViewHelper.Companion.setCenterPoint(fuCameraView, point, gpuImageContainer.getWidth(), gpuImageContainer.getHeight());
        }
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        // Metering is applied, and reported, only when enabled locally and supported by the opened
        // camera.
        if (isAutoMeteringEnabled()) {
            CameraViewHelper.Companion.setFocusPointXY(fuCameraView, (int) event.getRawX(), (int) event.getRawY(), gpuImageContainer.getWidth(), gpuImageContainer.getHeight());
            DataReporter.report("touch_auto_metring");
        }
    }

    protected boolean isSurfaceRefreshPending() {
        return surfacePending;
    }

    /**
     * The event is posted to the main thread so that the flag and the hook are both set and run
     * there.
     */
    EventListener surfaceEventListener = new EventListener() {
        @Override
        public boolean onEvent(Event e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CuteCameraFragment.this.surfacePending = true;
                    onPendingSurfaceRefresh();
                }
            });
            return false;
        }
    };

    /**
     * Re-initialises CompatConfig when a compat refresh event arrives; it is registered only while
     * the view exists.
     */
    private EventListener compatEventListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            CompatConfig.initialize();
            return false;
        }
    };

    @Override
    public void enableFlip(boolean frontCamera) {
        CameraViewHelper.Companion.setFlipEnabled(fuCameraView, frontCamera);
    }

    @Override
    public void enableMirror(boolean enable) {
        CameraViewHelper.Companion.setMirror(fuCameraView, enable);
    }

    @Override
    public void enableHdr(boolean enable) {
        CameraViewHelper.Companion.setHdrEnabled(fuCameraView, enable);
    }

    /**
     * Sets each effect to enabled = !enable, skipping types 3, 15 and 5 and effects with id 0.
     * Example: enable true disables a type-4 effect with id 7, while a type-3 effect is left
     * unchanged.
     */
    @Override
    public void enableNightMode(boolean enable) {
        List<EffectStatus> effectStatusList = effectMiddleware.getEffectStatuses();
        for (EffectStatus status : effectStatusList) {
            int type = status.getType();
            int id = status.getEffectID();
            if (type != 3 && type != 15 && type != 5 && id != 0) {
                effectMiddleware.setEffectEnabled(status.getPath(), !enable);
            }
        }
    }

    @Override
    public void enableSticker(boolean visibility) {
        visibilityFlag = visibility;
    }

    @Override
    public void enableFocus(boolean focus) {
        effectFlag = focus;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        // Stickers and focus flags are cleared here and set again in onFragmentInvisible.
        enableSticker(false);
        enableFocus(false);
        CameraViewHelper.Companion.runOnGlThread(fuCameraView, new Runnable() {
            @Override
            public void run() {
                if (filterGroup != null) {
                    filterGroup.resumeFilter();
                }
            }
        });

        // When the environment is not ready, the camera is not started, but the filter group has
        // already been asked to resume.
        if (!AppEnvironment.getInstance().isReady()) {
            return;
        }

        startCamera();

        // consumeFirstRun returns the previous value, so resumeCamera runs on every visible call
        // except the very first in the process.
        boolean isFirstTime = consumeFirstRun();
        if (isFirstTime) {
            resumeCamera();
        }
    }

    protected void startCamera() {
        if (fuCameraView != null) {
            // If preview fails to start on the existing view, the camera is closed and the view is
            // reopened through release().
            boolean startSuccess = CameraViewHelper.Companion.startPreview(fuCameraView);
            if (!startSuccess) {
                Logger.i(TAG, "initCamera by start failed~~");
                CameraViewHelper.Companion.closeCamera();
                release();
            }
        } else {
            Logger.i(TAG, "initCamera by no fucamera view~~");
            release();
        }
    }

    // Returns whether a fragment already ran before and marks the run as done.
    private boolean consumeFirstRun() {
        boolean isFirst = firstRun;
        firstRun = true;
        return isFirst;
    }

    @Override
    protected void onFragmentInvisible(BaseFragment fragment) {
        // Pauses filters on the GL thread and sets the sticker and focus flags, mirroring
        // onFragmentVisible.
        super.onFragmentInvisible(fragment);
        CameraViewHelper.Companion.runOnGlThread(fuCameraView, new Runnable() {
            @Override
            public void run() {
                if (filterGroup != null) {
                    filterGroup.pauseFilter();
                }
            }
        });
        enableSticker(true);
        enableFocus(true);

        // The launch timing report is sent only when adsJumped is false and a report could be
        // built.
        if (!LaunchTimeMonitor.adsJumped) {
            HashMap<String, Object> launchTimeInfo = LaunchTimeMonitor.buildLaunchReport();
            if (launchTimeInfo != null) {
                DataReporter.reportEvent("launch_app_time", launchTimeInfo, new ReportChannel[]{ReportChannel.TOUTIAO});
            }
        }
    }

    public String getIso() {
        String iso;
        try {
            // A failing lookup, or a value that is not a String (the cast throws
            // ClassCastException, a RuntimeException), yields "" and is posted to the crash
            // reporter.
            iso = (String) CameraViewHelper.Companion.getParameter(fuCameraView, "cur-iso");
        } catch (RuntimeException e) {
            iso = "";
            CrashReport.postCatchedException(new Exception("getISO() exception"));
        }
        return iso;
    }

    public static boolean isSmartCameraEnabled() {
        return HqCaptureHelper.isHighQuality2X();
    }

    /**
     * Builds the view only when none exists. In order, it sets the preview size, adds the event
     * and render listeners, registers the core with DetectFlagManager, calls the layout hook,
     * installs the view as the container's only child at full size, and attaches the frame
     * renderer.
     */
    protected void createCameraView(Point point) {
        if (fuCameraView == null) {
            fuCameraView = new CameraView(getActivity());
            fuCameraView.getFuCameraCore().setPreviewSize(point.x, point.y);
            fuCameraView.getFuCameraCore().addCameraEventListener(new CameraEventAdapter());
            fuCameraView.getFuCameraCore().setRenderListener(effectCallback);

            DetectFlagManager.getInstance().setCameraDisplay(fuCameraView.getFuCameraCore());
            // Assigned in the same step that creates fuCameraView, so it is set whenever the view
            // is non-null; effectStatusListener relies on this.
            faceDetectManager = DetectFlagManager.getInstance();

            onLayoutSizeChanged();

            fuCameraView.setFaceDetectListener(faceDetectListener);
            // The container is cleared first, so it holds only the camera view.
            gpuImageContainer.removeAllViews();
            gpuImageContainer.addView((View) fuCameraView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            fuCameraView.setFrameRender(frameRenderer);
        }
    }

    protected void onPreviewStateChanged(boolean preview) {
    }

    protected void onLayoutSizeChanged() {
    }

    protected void updateState(int state) {
    }

    @CallSuper
    protected boolean onSingleTap(MotionEvent event) {
        return false;
    }

    @CallSuper
    protected boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Detector callbacks are posted to the main thread before any hook or fragment callback runs.
     */
    public ImageProvider.FaceCallback faceDetectListener = new ImageProvider.FaceCallback() {
        @Override
        public void onFaceDetected(final Rect rect, final PointF[] pointFs) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFaceDetectUpdated();
                    notifyFaceDetected(rect, pointFs);
                    if (fragmentCallback != null) {
                        fragmentCallback.onFaceDetectUpdated();
                    }
                }
            });
        }

        void notifyFaceDetected(Rect rect, PointF[] points) {
        }

        void updateFlags() {
            if (previewFlag) {
                boolean reload = reloadFlag;
            }
        }

        @Override
        public void onNoFace() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPreviewStateChanged(previewFlag);
                    updateFlags();
                    if (fragmentCallback != null) {
                        fragmentCallback.onPreviewToggled(previewFlag);
                    }
                }
            });
        }
    };

    /**
     * Reacts only to size changes. Example: the first layout at 1080x1920 differs from the initial
     * 0x0 and fires; later layouts at the same size are skipped. The capture animation view is
     * then given the container's height and top margin.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int width = gpuImageContainer.getWidth();
            int height = gpuImageContainer.getHeight();

            if (width != containerWidth || height != containerHeight) {

                containerWidth = width;
                containerHeight = height;

                onLayoutSizeChanged();
                RelativeLayout.LayoutParams gpuImageLayoutParams = (RelativeLayout.LayoutParams) gpuImageContainer.getLayoutParams();
                RelativeLayout.LayoutParams myFxLayoutParam = (RelativeLayout.LayoutParams) captureAnimView.getLayoutParams();
                myFxLayoutParam.height = height;
                myFxLayoutParam.topMargin = gpuImageLayoutParams.topMargin;
                captureAnimView.setLayoutParams(myFxLayoutParam);
            }
        }
    };


    protected boolean isTouchFocusEnabled() {
        return touchFocusEnabled;
    }

    /**
     * Returns false when the flag is off or the camera info is unavailable; otherwise it returns
     * the camera's autoMetering value.
     */
    protected boolean isAutoMeteringEnabled() {
        if (autoMeteringEnabled) {
            CameraInfo info = CameraViewHelper.Companion.getCameraInfo(fuCameraView);
            if (null != info) {
                return info.autoMetering;
            }
        }
        return false;
    }

    /**
     * Implemented by the host to hear about touch end, preview toggles, camera ready and face
     * updates. Every call is made on the main thread.
     */
    public interface FragmentCallback {
        void onGestureTouchEnd();

        void onPreviewToggled(boolean preview);

        void onCameraReady();

        void onFaceDetectUpdated();
    }

    /**
     * An empty string means no "launch_camera" event is reported.
     */
    private String enterFrom = "";

    public void setEnterFrom(String from) {
        enterFrom = from;
    }

    private void reportLaunchStatus(final String status) {
        if (!TextUtils.isEmpty(enterFrom)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("enter_from", enterFrom);
            params.put("status", status);
            DataReporter.reportEvent("launch_camera", params, new ReportChannel[]{ReportChannel.TOUTIAO});
        }
    }

    /**
     * Returns true whenever the camera is not ready, even when no request is started because a
     * dialog or the upgrade fragment is showing.
     */
    protected boolean ensureCameraPermission() {
        if (!cameraReady) {
            if (!permissionDialogShowing && !upgradeFragmentShowing) {
                requestCameraPermission();
            }
            return true;
        }
        return false;
    }

    /**
     * Registered in initView and removed in onDestroyView; it forwards to the protected hooks.
     */
    AppStateManager.AppStateListener appStateListener = new AppStateManager.AppStateListener() {
        @Override
        public void onAppPaused() {
            CuteCameraFragment.this.onAppPaused();
        }

        @Override
        public void onAppResumed() {
            CuteCameraFragment.this.onAppResumed();
        }
    };

    protected void onAppResumed() {
        // Re-arms the permission prompt after returning to the app, but only if the camera still
        // failed to open.
        if (!cameraReady) {
            shouldPromptPermission = true;
        }
    }

    @Override
    public void enableGrid(boolean enable) {
        if (fuCameraView != null) {
            fuCameraView.getFuCameraCore().setGridEnabled(enable);
        }
    }

    /**
     * Dispatches by effect type. -1 is rejected. 15 sets the style makeup and filter values. 4
     * applies a deform config. 1002 reapplies the stored exposure. Other types map to an internal
     * constant, whose stored percentage is read with the effect id as the key. Example: type 5
     * with id 42 reads key "42" and sets "Internal_Filter". Types with no mapping are ignored.
     */
    public void applyEffectPercentage(int effectType, int effectID) {
        if (effectType == -1) {
            Logger.e(TAG, "EffectInfo can't obtainDetailId!!");
            return;
        }
        if (effectType == 15) {
            // Stored values are keyed by the prefix plus the effect id. Example: id 42 reads
            // "Sytle_Makeup42".
            int makeup = StatisticsManager.getInstance().get("Sytle_Makeup" + effectID, effectType);
            effectMiddleware.setPercentage("Sytle_Makeup", makeup);

            int filter = StatisticsManager.getInstance().get("Sytle_Filter" + effectID, effectType);
            effectMiddleware.setPercentage("Sytle_Filter", filter);

        } else if (effectType == 4) {
            applyDeformConfig(effectID);

        } else if (effectType == 1002) {
            setExposure(this.exposure, 0);
        } else {
            String constant = null;
            switch (effectType) {
                case 3:
                    constant = "Internal_Beauty";
                    break;
                case 5:
                    constant = "Internal_Filter";
                    break;
                case 6:
                    constant = "Internal_Lips";
                    break;
                case 7:
                    constant = "Internal_Blusher";
                    break;
                case 8:
                    constant = "Internal_Brow";
                    break;
                case 9:
                    constant = "Internal_Features";
                    break;
                case 13:
                    constant = "Internal_Complexion";
                    break;
                case 14:
                    constant = "Internal_LegDistortion";
                    break;
                case 18:
                    constant = "Internal_WhiteningFilter";
                    break;
                default:
                    break;
            }
            // A null constant means the type had no mapping, so nothing is written.
            if (!StringUtils.isEmpty(constant)) {
                int ulBeautyPercentage = StatisticsManager.getInstance().get("" + effectID, effectType);
                effectMiddleware.setPercentage(constant, ulBeautyPercentage);
            }
        }
    }

    /**
     * Remembers the id for reapplyDeformConfig, then pushes the config's 18 values into the engine
     * one by one.
     */
    private void applyDeformConfig(long effectId) {
        deformConfigId = effectId;
        EffectUtils.DeformConfig deformConfig = EffectUtils.getDeformConfig(effectId);
        effectMiddleware.setPercentage("Internal_Deform_Eye", deformConfig.eye);
        effectMiddleware.setPercentage("Internal_Deform_Face", deformConfig.face);
        effectMiddleware.setPercentage("Internal_Deform_Chin", deformConfig.chin);
        effectMiddleware.setPercentage("Internal_Deform_Nose", deformConfig.nose);
        effectMiddleware.setPercentage("Internal_Deform_Forehead", deformConfig.forehead);
        effectMiddleware.setPercentage("Internal_Deform_CutFace", deformConfig.cutFace);
        effectMiddleware.setPercentage("Internal_Deform_SmallFace", deformConfig.smallFace);
        effectMiddleware.setPercentage("Internal_Deform_MovNose", deformConfig.movNose);
        effectMiddleware.setPercentage("Internal_Deform_ZoomMouth", deformConfig.zoomMouth);
        effectMiddleware.setPercentage("Internal_Deform_CornerEye", deformConfig.cornerEye);
        effectMiddleware.setPercentage("Internal_Deform_MouthCorner", deformConfig.mouthCorner);
        effectMiddleware.setPercentage("Internal_Deform_Zoom_Cheekbone", deformConfig.zoomCheekbone);
        effectMiddleware.setPercentage("Internal_Deform_Zoom_Jawbone", deformConfig.zoomJawbone);
        effectMiddleware.setPercentage("Internal_Deform_MovMouth", deformConfig.movMouth);
        effectMiddleware.setPercentage("Internal_ImproveLooks_BrightenEye", deformConfig.brightenEye);
        effectMiddleware.setPercentage("Internal_ImproveLooks_BrightenTeeth", deformConfig.brightenTeeth);
        effectMiddleware.setPercentage("Internal_ImproveLooks_RemovePouch", deformConfig.removePouch);
        effectMiddleware.setPercentage("Internal_ImproveLooks_RemoveNasolabialFolds", deformConfig.removeNasolabialFolds);
    }

    /**
     * Maps types 90001 to 90018 to one engine constant each. Example: 90004 sets
     * "Internal_Deform_Eye" to level. Any other type leaves the constant null and nothing is
     * written.
     */
    protected void applyDeformLevel(int type, int level) {
        String constant = null;
        switch (type) {
            case 90001: {
                constant = "Internal_Deform_Face";
                break;
            }
            case 90002: {
                constant = "Internal_Deform_CutFace";
                break;
            }
            case 90003: {
                constant = "Internal_Deform_SmallFace";
                break;
            }
            case 90004: {
                constant = "Internal_Deform_Eye";
                break;
            }
            case 90005: {
                constant = "Internal_Deform_Nose";
                break;
            }
            case 90006: {
                constant = "Internal_Deform_Chin";
                break;
            }
            case 90007: {
                constant = "Internal_Deform_Forehead";
                break;
            }
            case 90008: {
                constant = "Internal_Deform_MovNose";
                break;
            }
            case 90009: {
                constant = "Internal_Deform_ZoomMouth";
                break;
            }
            case 90010: {
                constant = "Internal_Deform_MouthCorner";
                break;
            }
            case 90011: {
                constant = "Internal_Deform_CornerEye";
                break;
            }
            case 90012: {
                constant = "Internal_Deform_Zoom_Cheekbone";
                break;
            }
            case 90013: {
                constant = "Internal_Deform_Zoom_Jawbone";
                break;
            }
            case 90014: {
                constant = "Internal_Deform_MovMouth";
                break;
            }
            case 90015: {
                constant = "Internal_ImproveLooks_BrightenEye";
                break;
            }
            case 90016: {
                constant = "Internal_ImproveLooks_BrightenTeeth";
                break;
            }
            case 90017: {
                constant = "Internal_ImproveLooks_RemovePouch";
                break;
            }
            case 90018: {
                constant = "Internal_ImproveLooks_RemoveNasolabialFolds";
                break;
            }
        }
        if (!TextUtils.isEmpty(constant)) {
            effectMiddleware.setPercentage(constant, level);
        }
    }

    /**
     * The stored value is what applyEffectPercentage uses for type 1002; ulAction is not read
     * here.
     */
    protected void setExposure(float exposure, int ulAction) {
        this.exposure = exposure;
        effectMiddleware.setPercentage("Internal_Exposure", this.exposure);
    }

    private EffectAdapter effectCallback;

    private FrameRenderer frameRenderer;

    protected EffectEngineController effectMiddleware;

    /**
     * For each enabled status, appends its non-empty detect flags plus "|" and applies the
     * percentage for a non-zero id. Example: flags "a" and "b" produce "a|b|face_240_detect" for
     * the detect manager and "a|b|ability_gender" for the core. With no flags, only the suffix is
     * sent.
     */
    private EffectStatusListener effectStatusListener = new EffectStatusListener() {
        @Override
        public void onEffectStatusChanged(List<EffectStatus> list) {
            StringBuilder detectFlags = new StringBuilder();
            for (EffectStatus status : list) {
                if (!status.isDisable() && !StringUtils.isEmpty(status.getDetectFlags())) {
                    detectFlags.append(status.getDetectFlags());
                    detectFlags.append("|");
                }
                if (!status.isDisable() && status.getEffectID() != 0) {
                    applyEffectPercentage(status.getType(), status.getEffectID());
                    CameraStatus.getInstance().recordEffect(status.getType(), status.getEffectID());
                }
            }
            // Flags are pushed only while a view with a core exists. The effect percentages above
            // are applied regardless.
            if (fuCameraView != null && fuCameraView.getFuCameraCore() != null) {
                faceDetectManager.updateDetectFlags(list, detectFlags.toString() + "face_240_detect");
                fuCameraView.getFuCameraCore().setDetectFlags(detectFlags.toString() + "ability_gender");
            }
        }
    };

    private DetectFlagManager faceDetectManager;

    /**
     * Stopped and cleared on every onPause.
     */
    DelayedHandler orientationHelper;

    protected Handler mainHandler;

    /**
     * Initial value comes from experiment key 20001 in the constructor. It is updated by open
     * callbacks and by the toggle in enableBeauty.
     */
    private boolean frontCamera;
}
