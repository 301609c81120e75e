package com.draletro.beauty.camera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.beauty.R;
import com.draletro.beauty.albumimport.GestureListenerAdapter;
import com.draletro.beauty.camera.controller.main.shutter.ShutterController;
import com.draletro.beauty.effect.BaseEffectFragment;
import com.draletro.beauty.effect.EffectPanelManager;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.statistics.StatisticsManager;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUFilter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.fucamera.buffer.CameraApi;
import com.lm.fucamera.buffer.CameraErrorCodes;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.camera.CameraInfo;
import com.lm.fucamera.display.CameraView;
import com.lm.fucamera.display.CameraViewApi;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.plugin.camera.misc.PreviewSize;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.plugin.camera.middleware.EffectNames;
import com.lemon.faceu.plugin.camera.render.CameraRequest;
import com.lemon.faceu.plugin.camera.render.EffectAdapter;
import com.lemon.faceu.plugin.camera.render.FrameRenderer;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The base of the camera pages (MultiCameraFragment on the main screen): the page state the host
 * activity sets and reads (main page, launch case, the group chosen in the group selector), the
 * preview placement shared with the camera's controllers, and the screen state its subclass keeps
 * between the camera, the panels and the keys.
 */
public abstract class BaseCameraFragment extends BaseFragment {

    private static final String TAG = "BaseCameraFragment";

    /**
     * The least height, in px, left below a 3:4 preview for the shutter bar; a screen with less
     * room is laid out as a short screen.
     */
    public static final int MIN_BOTTOM_HEIGHT = DisplayUtils.dpToPx(120);

    /**
     * Top of a square (ratio 2) preview, in px: the height of the top bar above it.
     */
    public static int baseTopOffset = DisplayUtils.dpToPx(60);
    /**
     * Top of the page's content, in px.
     */
    public static int contentTopOffset;

    /**
     * The page's root view, set when it is created.
     */
    protected View rootView;
    /**
     * The preview ratio: 0 full screen (9:16), 1 3:4, 2 square.
     */
    protected int cameraRatio = 1;
    /**
     * Extra top offset of the preview for the chosen grid, in px.
     */
    protected int gridTopOffset;
    /**
     * 1 while the fast grid is chosen, whose clips are taken turned; 0 otherwise.
     */
    protected int gridRotateMode;
    /**
     * Whether recordings mix in the background music.
     */
    protected boolean mixAudio;
    protected boolean settingPanelVisible;
    /**
     * Skips the next preview reset once.
     */
    protected boolean skipRefreshFlag;
    protected long lastCameraSwitchTime;
    protected boolean isFilterPanelShown;
    /**
     * Whether the volume keys take pictures.
     */
    protected boolean volumeKeyEnabled = true;
    /**
     * Scene name reported with the camera session.
     */
    protected String sceneName;
    /**
     * The activity a deep link came in through while it stays open above the camera; null when
     * none.
     */
    public Activity deepLinkActivity;
    /**
     * Follows the device's orientation while the page is shown.
     */
    protected DirectionDetector directionDetector;

    /**
     * The group selector page while it is open, closed by the host once a group was chosen.
     */
    public BaseFragment groupSelector;
    /**
     * The group chosen in the group selector; -1 while none was.
     */
    public int groupId = -1;

    /**
     * The camera preview; null until the page's layout made it.
     */
    protected CameraViewApi glView;
    /**
     * The filter, looks and pose panel; made with the page's layout.
     */
    protected CameraFilterPanel filterPanel;
    /**
     * The shutter bar; made with the page's layout.
     */
    protected ShutterController shutterController;
    protected FocusIndicator focusView;
    /**
     * The view the preview is drawn in; focus points are in its px.
     */
    protected View previewView;
    /**
     * Flashes over the preview when a picture is taken.
     */
    protected View captureOverlay;
    protected View switchCameraButton;
    protected View tipContainer;
    protected View recordTipView;
    protected BeautyParamController beautyParamController;
    /**
     * The colour filter applied now; null when none is.
     */
    protected GPUFilter currentFilter;
    /**
     * The effect engine the preview's frames are drawn through; made with the page's layout.
     */
    protected EffectEngineController effectEngine;
    /**
     * Draws the preview's frames through the engine and runs the engine's calls on the GL thread.
     */
    protected FrameRenderer frameRenderer;

    private boolean recording;
    private boolean firstFrameReceived;
    private boolean cameraSwitching;
    private boolean requestingPermission;
    private boolean beautyOn = true;

    private boolean mainPage;
    private String launchCase;

    /**
     * Whether this page is the app's main page (the camera the app starts on).
     */
    public void setMainPage(boolean mainPage) {
        this.mainPage = mainPage;
    }

    public boolean isMainPage() {
        return mainPage;
    }

    /**
     * How the page was reached ("launch_app" from the launch screen); kept for the session's
     * reports.
     */
    public void applyLaunchCase(String launchCase) {
        Logger.i(TAG, "launch case %s", launchCase);
        this.launchCase = launchCase;
    }

    public String getLaunchCase() {
        return launchCase;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        rootView = view;
        directionDetector = new DirectionDetector(false, view.getContext());
        switchCameraButton = view.findViewById(R.id.btn_switch_camera);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        tipContainer = view.findViewById(R.id.fl_camera_tips);
        captureOverlay = view.findViewById(R.id.view_capture_overlay);
        final View focusMark = view.findViewById(R.id.view_camera_focus);
        focusView = new FocusIndicator() {
            @Override
            public void showFocus(int x, int y) {
                focusMark.setX(x - focusMark.getWidth() / 2f);
                focusMark.setY(y - focusMark.getHeight() / 2f);
                focusMark.setAlpha(1f);
                focusMark.animate().alpha(0f).setDuration(1000);
            }
        };
        effectEngine = new EffectEngineController(view.getContext());
        frameRenderer = new FrameRenderer(effectEngine);
        effectEngine.setEffectCallback(frameRenderer);
        EffectPanelManager panel = new EffectPanelManager();
        panel.bindViews(getActivity(), view, cameraRatio, getChildFragmentManager());
        panel.initialize(effectCallback, panelListener, new Handler(Looper.getMainLooper()));
        filterPanel = panel;
        GestureBgLayout gestureLayer = (GestureBgLayout) view.findViewById(R.id.layout_camera_gesture);
        gestureLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onScreenTouch(event);
            }
        });
        gestureLayer.setGestureLsn(gestureListener);
    }

    /**
     * The preview's gestures: a tap, a long press until the touch ends, horizontal flings, and a
     * pinch, which zooms the camera by its factor.
     */
    private final GestureBgLayout.GestureListener gestureListener = new GestureListenerAdapter() {
        private boolean longPressing;

        @Override
        public void onGestureTouchEnd() {
            if (longPressing) {
                longPressing = false;
                onLongPressEnd();
            }
        }

        @Override
        public void onGestureLongPress() {
            longPressing = true;
            onLongPressStart();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return onSingleTap(e);
        }

        @Override
        public void onNextGesture() {
            onFlingLeft();
        }

        @Override
        public void onPreviousGesture() {
            onFlingRight();
        }

        @Override
        public void onZoom(float level) {
            CameraViewHelper.Companion.setZoom(glView, level);
        }
    };

    /**
     * The effect chosen on the filter panel, or downloaded as a default, is the page's effect: the
     * engine applies it. The level bar hands on the effect's type and id, under which the level
     * set is kept; that level reaches the engine.
     */
    private final BaseEffectFragment.EffectCallback effectCallback = new BaseEffectFragment.EffectCallback() {
        @Override
        public void onEffectSelected(EffectItem item) {
            onEffectChanged(item.getEffectId(), false);
            effectEngine.applyEffect(item);
        }

        @Override
        public boolean isEffectBlocked() {
            return false;
        }

        @Override
        public void onIntensityChanged(int intensity, int info) {
            applyEffectLevel(intensity, info);
        }

        @Override
        public void onRangeChanged(int levelFrom, int levelTo) {
            applyEffectLevel(levelFrom, levelTo);
        }

        /**
         * The panels ask for tip 15 when the filter was reset.
         */
        @Override
        public void showTip(int tipId) {
            if (tipId == 15) {
                showEffectTip(getString(R.string.tip_filter_reset));
            }
        }

        /**
         * Nothing here asks for another mode; the request is logged.
         */
        @Override
        public void onModeChanged(int mode) {
            Logger.i(TAG, "effect mode %d", mode);
        }
    };

    /**
     * The filter panel's showing and hiding reach the page's panel hooks.
     */
    private final BaseEffectFragment.PanelListener panelListener = new BaseEffectFragment.PanelListener() {
        @Override
        public void setPanelState(int stateId, boolean state) {
            if (stateId == BaseEffectFragment.ACTION_HIDE) {
                onPanelHideStart();
            }
        }

        @Override
        public void onFilterChanged() {
            closeFilterPanel();
        }

        @Override
        public void onPanelReset() {
            onEffectReset();
        }

        @Override
        public void onPanelShown() {
            onPanelShow();
        }

        @Override
        public void onPanelHidden() {
            BaseCameraFragment.this.onPanelHidden();
        }

        /**
         * Another effect is in use: the panel's tips about the last one go.
         */
        @Override
        public void onEffectSwitched() {
            filterPanel.dismissTips();
        }

        @Override
        public void onPanelClosed() {
        }

        @Override
        public void setBarVisible(boolean visible) {
            if (visible) {
                filterPanel.showBar();
            } else {
                filterPanel.hideBar();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (directionDetector != null) {
            directionDetector.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (directionDetector != null) {
            directionDetector.stop();
        }
    }

    /**
     * Whether the camera page is the one the user sees: shown, not covered by a page started
     * from it and not being removed.
     */
    public boolean isPageActive() {
        return isFragmentShown() && !isRemoving();
    }

    public boolean isPageRemoving() {
        return isRemoving();
    }

    //region camera

    /**
     * Puts the camera preview beneath the page's views and opens the front camera in it; the
     * main screen calls it once the page is in place. The hooks follow the camera's steps: once
     * it is open, onCameraInited, onCameraOpened and onPreviewStarted on the main thread.
     */
    public void prepare() {
        if (glView != null || !(rootView instanceof ViewGroup)) {
            return;
        }
        CameraView cameraView = new CameraView(rootView.getContext());
        ((ViewGroup) rootView).addView(cameraView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        glView = cameraView;
        previewView = cameraView;
        cameraView.setFrameRender(frameRenderer);
        cameraView.getFuCameraCore().setRenderListener(new EffectAdapter(effectEngine));
        CameraViewHelper.Companion.applyParameters(glView, cameraRequest(true), new CameraController.OpenCallback() {
            @Override
            public void onOpened(CameraInfo cameraInfo) {
                final boolean started = CameraViewHelper.Companion.startPreview(glView);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        onCameraInited();
                        onCameraOpened();
                        if (started) {
                            onPreviewStarted();
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int failCode) {
                Logger.e(TAG, "camera open failed: %d", failCode);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        onCameraError();
                        onCameraFailed(failCode);
                    }
                });
            }
        });
    }

    /**
     * Reopens the camera facing the other way, as the switch button asks; a press while a switch
     * is under way is ignored. onCameraOpened and onCameraSwitched follow on the main thread.
     */
    private void switchCamera() {
        if (glView == null || cameraSwitching) {
            return;
        }
        cameraSwitching = true;
        CameraViewHelper.Companion.switchCamera(glView, cameraRequest(!isFrontCamera()), new CameraController.OpenCallback() {
            @Override
            public void onOpened(CameraInfo cameraInfo) {
            }

            @Override
            public void onFailed(final int failCode) {
                Logger.e(TAG, "camera switch failed: %d", failCode);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        cameraSwitching = false;
                        onCameraError();
                        onCameraFailed(failCode);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                cameraSwitching = false;
                onCameraOpened();
                onCameraSwitched();
            }
        });
    }

    /**
     * What the page asks of the camera: the given facing, a full-screen HD preview, mirrored.
     */
    private CameraRequest cameraRequest(boolean front) {
        PreviewSize size = PreviewSize.HD_FullScreen;
        return new CameraRequest(front, size.getWidth(), size.getHeight(), size.getOrientation(), false, true);
    }

    private CameraController cameraController() {
        return glView == null || glView.getFuCameraCore() == null
                ? null : glView.getFuCameraCore().getCameraController();
    }

    /**
     * Whether the open camera faces the user; false while no camera is open.
     */
    protected boolean isFrontCamera() {
        CameraController controller = cameraController();
        CameraInfo info = controller == null ? null : controller.getCameraInfo();
        return info != null && info.frontCamera;
    }

    /**
     * Lights or puts out the camera's torch.
     */
    protected void setTorch(boolean on) {
        CameraController controller = cameraController();
        if (controller != null) {
            controller.setFlash(on);
        }
    }

    /**
     * Lights the flash for the picture taken next; the camera's flash burns as a torch.
     */
    protected void setFlash(boolean on) {
        setTorch(on);
    }

    /**
     * The flash setting was switched in the setting panel: the torch follows it.
     */
    protected void onFlashSwitch(boolean on) {
        setTorch(on);
    }

    /**
     * Starts the preview again after a picture or a page above it (resumes the frames).
     */
    protected void resetPreview() {
        if (skipRefreshFlag) {
            skipRefreshFlag = false;
            return;
        }
        CameraController controller = cameraController();
        if (controller != null) {
            controller.resume();
        }
    }

    /**
     * Brings the preview back after a capture, failed or done.
     */
    protected void restorePreview() {
        CameraController controller = cameraController();
        if (controller != null) {
            controller.resume();
        }
    }

    /**
     * The exposure bar moved: level (85 to -132.5, the exposure in EV x 100) of the given bar type
     * becomes the camera's exposure compensation.
     */
    protected void updateExposure(float level, int type) {
        Logger.d(TAG, "exposure %f type %d", level, type);
        CameraController controller = cameraController();
        if (controller != null) {
            controller.setParameter(CameraApi.EXPOSURE_KEY, level);
        }
    }

    protected void onCameraError() {
        Logger.e(TAG, "camera error");
        firstFrameReceived = false;
    }

    /**
     * The camera did not open: the user is told its access is off (CameraErrorCodes.ERROR_OPEN,
     * no camera permission) or that it could not be opened.
     */
    protected void onCameraFailed(int failCode) {
        CustomToast.makeText(getActivity(), failCode == CameraErrorCodes.ERROR_OPEN
                ? R.string.str_camera_permission_closed : R.string.str_camera_open_failure, 1).show();
    }

    protected boolean isFirstFrameReceived() {
        return firstFrameReceived;
    }

    protected boolean isCameraSwitching() {
        return cameraSwitching;
    }

    protected boolean isRequestingPermission() {
        return requestingPermission;
    }

    /**
     * Whether this picture must be taken in high quality whatever the device checks say; none
     * asks for it here.
     */
    protected boolean needHdCapture() {
        return false;
    }

    /**
     * Whether a device allowed hqTimes HQ pictures in a row still has some: any positive count.
     */
    protected boolean isHqTimesAvailable(int hqTimes) {
        return hqTimes > 0;
    }

    /**
     * A new picture's path in the app's gallery folder, named by the time taken.
     */
    protected String generatePicturePath() {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return AppConstants.BEAUTY_DIR + File.separator + "IMG_" + name + ".jpg";
    }

    protected void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    protected void onCameraClosing() {
        firstFrameReceived = false;
    }

    protected void onCameraOpened() {
        cameraSwitching = false;
    }

    protected void onCameraInited() {
    }

    protected void onPreviewStarted() {
        firstFrameReceived = true;
    }

    protected void onCameraSwitched() {
        cameraSwitching = false;
        lastCameraSwitchTime = System.currentTimeMillis();
    }

    protected void onFaceCountChanged(int faceCount) {
        Logger.d(TAG, "faces in view: %d", faceCount);
    }

    //endregion

    //region controls

    protected void hideAllControls() {
    }

    protected void showAllControls() {
    }

    /**
     * Fades the controls: 0 shown, 1 hidden.
     */
    protected void setControlsAlpha(float progress) {
    }

    protected void hideCaptureViews() {
    }

    protected void resetCaptureViews() {
    }

    public void updateRatioStyle() {
    }

    public int getCameraRatio() {
        return cameraRatio;
    }

    protected void changeCameraRatio(int ratio, boolean restartCamera) {
        cameraRatio = ratio;
        if (filterPanel != null) {
            filterPanel.updateRatio(ratio);
        }
    }

    protected int getBackgroundColor() {
        return 0xff000000;
    }

    public void onPageResume() {
    }

    boolean isSettingShowing() {
        return settingPanelVisible;
    }

    protected boolean hasExtraPanel() {
        return false;
    }

    public boolean hasH5Entrance() {
        return false;
    }

    protected void refreshH5Entrance() {
    }

    protected void showPermissionGuide(String message, String permission) {
        Logger.i(TAG, "permission guide %s: %s", permission, message);
    }

    //endregion

    //region gestures

    /**
     * A touch on the preview; true when it was taken.
     */
    protected boolean onScreenTouch(MotionEvent ev) {
        return false;
    }

    /**
     * A tap on the preview: closes the filter panel when it is open.
     */
    protected boolean onSingleTap(MotionEvent ev) {
        return closeFilterPanel();
    }

    protected void onFlingLeft() {
    }

    protected void onFlingRight() {
    }

    protected void onLongPressStart() {
    }

    protected void onLongPressEnd() {
    }

    protected boolean isLongVideoMode() {
        return false;
    }

    protected boolean isLongVideoRecording() {
        return false;
    }

    //endregion

    //region filter panel

    protected boolean isFilterPanelShowing() {
        return isFilterPanelShown;
    }

    protected void openFilterPanel() {
        if (filterPanel != null) {
            filterPanel.showCurrentPanel();
        }
    }

    /**
     * Closes the filter panel; true when it was open.
     */
    protected boolean closeFilterPanel() {
        if (!isFilterPanelShown) {
            return false;
        }
        isFilterPanelShown = false;
        if (filterPanel != null) {
            filterPanel.tryHidePanel();
        }
        onFilterPanelClosed();
        return true;
    }

    protected boolean closeFilterPanelNoAnim() {
        return closeFilterPanel();
    }

    protected void onFilterPanelClosed() {
    }

    public void onPanelShow() {
        isFilterPanelShown = true;
    }

    public void onPanelHideStart() {
    }

    public void onPanelHidden() {
        isFilterPanelShown = false;
    }

    public void onPanelTouch() {
    }

    public void onFilterTabSelected(int pos) {
    }

    /**
     * The panel is closed before a picture is taken; the camera page marks the capture first.
     */
    public void closeFilterPanelForCapture() {
        closeFilterPanel();
    }

    /**
     * A beauty gear of the filter at filterIndex was picked on the panel.
     */
    public void onBeautyGearChanged(int filterIndex, int gearValue) {
    }

    public void selectFilter(int filterIndex, boolean updateBeauty) {
    }

    protected void selectNextFilter() {
        if (filterPanel != null) {
            filterPanel.stepForward();
        }
    }

    protected void selectPreviousFilter() {
        if (filterPanel != null) {
            filterPanel.stepBack();
        }
    }

    /**
     * The level kept for the effect of this type and id (0 to 100) reaches the engine as the
     * filter's level: the panels' level bar is the filter's.
     */
    private void applyEffectLevel(int effectType, int effectId) {
        effectEngine.setPercentage(EffectNames.InternalEffectNames.FILTER,
                StatisticsManager.getInstance().get("" + effectId, effectType));
    }

    /**
     * A tip of the effect panels shows over the preview; the camera page shows it in its tip view.
     */
    protected void showEffectTip(CharSequence tip) {
    }

    protected void setBeautyLevel(int filterIndex, int level) {
        beautyOn = level > 0;
    }

    protected boolean isBeautyOn() {
        return beautyOn;
    }

    protected void onEffectChanged(long effectId, boolean updateFilters) {
    }

    protected void onEffectApplied(long effectId) {
    }

    protected void onEffectReset() {
    }

    protected void hideForEffectPreview() {
    }

    public void showEffectPreview() {
    }

    protected void onSmartBeautyCompleted() {
    }

    /**
     * The report of a picture (1) or video (2) taken; the camera page fills it.
     */
    protected JSONObject buildReportJson(int modeParam) {
        return new JSONObject();
    }

    //endregion

    /**
     * Key releases handed down by the host; none is taken here.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
