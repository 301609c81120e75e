/*
 * Full-screen guide screen that runs face recognition through the camera to set smart-beauty
 * levels. init wires up an EffectEngineController, a FrameRenderer that feeds detect results to
 * the SmartBeautyPresenter, and an EffectAdapter. Once layout has placed recognitionView, a
 * SmartBeautyResultHandler built from its rectangle becomes the presenter's checker. Tapping start
 * begins detection and the spinning indicator. The presenter then calls back the View2 methods,
 * which pass tips to the RecognitionView, show failure panels or finish the activity.
 */
package com.draletro.beauty.smartbeauty;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draletro.beauty.R;
import com.draletro.beauty.smartbeauty.source.SmartBeautyResultHandler;
import com.draletro.beauty.smartbeauty.source.SmartBeautySourceImpl;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.plugin.camera.render.FrameRenderer;
import com.lemon.faceu.plugin.camera.render.EffectAdapter;
import com.lm.fucamera.display.CameraViewApi;

public class SmartBeautyGuideActivity extends BaseActivity implements SmartBeautyContract.View2 {

    private RelativeLayout container;
    private View startRecognitionLayout;
    private Button startRecognitionButton;
    private RecognitionView recognitionView;
    private ViewStub failureStub;
    private ViewStub openCameraFailureStub;

    private EffectEngineController cameraManager;
    private SmartBeautyContract.Presenter presenter;

    @Override
    public void onValue(SmartBeautyContract.Presenter presenter) {
        setPresenterImpl(presenter);
    }

    /**
     * showPreview sets this on the main thread, and onPause and onResume read it. It stays null
     * until the presenter hands over a display.
     */
    private volatile CameraViewApi preview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_beauty_guide;
    }

    @Override
    protected void initContent(FrameLayout contentRootView, Bundle args) {
        bindViews(contentRootView);
        // Views are bound before init because setupStartButton uses the start button found here.
        init();
    }

    private Handler mainHandler;

    private FrameRenderer frameRenderer;
    private EffectAdapter cameraListener;

    private void init() {
        mainHandler = new Handler(Looper.getMainLooper());
        setupStartButton();
        // The presenter takes this activity as its View2, and attachContext passes the activity on
        // to the camera source.
        presenter = new SmartBeautyPresenter(this, new SmartBeautySourceImpl());
        presenter.attachContext(this);
        cameraManager = new EffectEngineController(AppEnvironment.getInstance().getContext());
        // The renderer wraps the controller and is also its effect callback. This is the same
        // renderer that showPreview later attaches to the camera view.
        frameRenderer = new FrameRenderer(cameraManager);
        cameraManager.setEffectCallback(frameRenderer);
        cameraListener = new EffectAdapter(cameraManager);
        // Detect results from rendered frames go to the presenter's callback, which ignores them
        // until detection has started and a checker is set.
        frameRenderer.setDetectCallback(presenter.createDetectCallback());
    }

    private FrameLayout failureView;
    private FrameLayout openCameraFailureView;

    private void bindViews(final FrameLayout rootView) {
        container = rootView.findViewById(R.id.rl_activity_gpuimage_container);
        startRecognitionLayout = rootView.findViewById(R.id.rl_start_recognition);
        startRecognitionButton = rootView.findViewById(R.id.btn_start_recognition);
        recognitionView = rootView.findViewById(R.id.recognition);
        failureStub = rootView.findViewById(R.id.vs_recognition_failure);
        openCameraFailureStub = rootView.findViewById(R.id.vs_open_camera_failure);
        // The checker needs the container size and the on-screen rectangle of recognitionView,
        // which are known only after layout, so this listener waits for them.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The handler was already built on an earlier pass, so the listener only
                // unregisters itself.
                if (smartBeautyParam != null) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                // A left edge of 0 is taken to mean the view is not placed yet, so the listener
                // stays and tries again on the next pass. Example: if recognitionView sits at left
                // 120, top 300, right 600, bottom 780, that Rect is passed together with the
                // container's width and height.
                if (recognitionView.getLeft() != 0) {
                    smartBeautyParam = new SmartBeautyResultHandler(getApplicationContext(), container.getWidth(), container.getHeight(),
                            new Rect(recognitionView.getLeft(), recognitionView.getTop(), recognitionView.getRight(), recognitionView.getBottom()));
                    presenter.setChecker(smartBeautyParam);
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the user cannot leave with it; the screen closes through the
        // ignore buttons, a success, or a second resume instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupStartButton() {
        startRecognitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecognitionLayout.setVisibility(View.GONE);
                startRecognition();
            }
        });
    }

    private void startRecognition() {
        // The presenter also posts its 10-second timeout here, and the screen is kept on while the
        // user holds still.
        presenter.startDetecting();
        recognitionView.start();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The theme is set before super.onCreate so that it applies when the window and views are
        // created.
        setTheme(R.style.AppCompatFullScreenTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            preview.onPause();
        }
        // Stops the camera through the presenter's source.
        presenter.pause();
    }

    private boolean hasResumed;

    @Override
    protected void onResume() {
        super.onResume();
        // Any resume after the first one finishes the activity, so leaving the screen and coming
        // back ends the guide instead of reopening the camera. Example: the first onResume sets
        // hasResumed and starts the camera; after a pause, the next onResume calls finish.
        if (hasResumed) {
            finish();
            return;
        }
        hasResumed = true;
        if (preview != null) {
            preview.onResume();
        }
        presenter.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine controller that init created.
        cameraManager.deinit();
    }

    private SmartBeautyResultHandler smartBeautyParam;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void showNoFace() {
        recognitionView.showNoFace();
    }

    @Override
    public void showMoveFace() {
        recognitionView.showMoveFace();
    }

    @Override
    public void showAdjustFace() {
        recognitionView.showAdjustFace();
    }

    @Override
    public void showKeepStable() {
        recognitionView.showKeepStable();
    }

    @Override
    public void showCloseCamera() {
        recognitionView.showCloseCamera();
    }

    @Override
    public void showMorePeople() {
        recognitionView.showMorePeople();
    }

    @Override
    public void showPreview(final CameraViewApi cameraView) {
        // Posted to the main thread because views may only be changed there; the preview field is
        // set in the same step.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                preview = cameraView;
                // Index 0 puts the camera view beneath the container's other children, so the
                // indicator and the panels draw on top of it.
                container.addView((View) cameraView, 0, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                cameraView.setFrameRender(frameRenderer);
                cameraView.getFuCameraCore().setRenderListener(cameraListener);
                // The camera core gets the renderer, the adapter as render listener, and the
                // face-beauty detect flag string.
                cameraView.getFuCameraCore().setDetectFlags("ability_facebeauty");
            }
        });
    }

    @Override
    public void handleEvent(EffectItem event) {
        cameraManager.applyEffect(event);
    }

    @Override
    public void showRecognitionFailure() {
        // The failure panel is inflated from its stub on the first failure only; later failures
        // reuse it and just show it again.
        if (failureView == null) {
            failureView = (FrameLayout) failureStub.inflate();
            failureView.findViewById(R.id.btn_retry_recognition).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry hides the panel and restarts detection, which posts a fresh timeout.
                    failureView.setVisibility(View.GONE);
                    startRecognition();
                }
            });
            failureView.findViewById(R.id.tv_ignore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore ends the screen, marks recognition as done in the source and reports
                    // the ignored status.
                    finish();
                    presenter.closeCamera();
                    SmartBeautyReporter.reportStatus(SmartBeautyReporter.STATUS_IGNORED);
                }
            });
        }
        // The spinning indicator is stopped and hidden while the panel is up.
        recognitionView.stop();
        failureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishWithSuccess() {
        // The presenter calls this after saving the result; it marks recognition as done and
        // reports success.
        finish();
        presenter.closeCamera();
        SmartBeautyReporter.reportStatus(SmartBeautyReporter.STATUS_SUCCESS);
    }

    @Override
    public void onCameraOpened() {
        // When the camera is ready, exposure is applied and the front camera is selected for the
        // face scan.
        cameraManager.applyExposure();
        cameraManager.setFrontCamera(true);
    }

    @Override
    public void showOpenCameraFailure() {
        // Inflated once, like the recognition failure panel; its only button closes the screen.
        if (openCameraFailureView == null) {
            openCameraFailureView = (FrameLayout) openCameraFailureStub.inflate();
            openCameraFailureView.findViewById(R.id.tv_open_camere_failure_ignore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        recognitionView.stop();
        // Hiding the start layout removes the way to begin recognition without a working camera.
        startRecognitionLayout.setVisibility(View.GONE);
    }

    public void setPresenterImpl(SmartBeautyContract.Presenter presenter) {

    }

    @Override
    public void finish() {
        super.finish();
    }
}
