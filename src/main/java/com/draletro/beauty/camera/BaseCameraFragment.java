package com.draletro.beauty.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.detect.DirectionDetector;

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
    }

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

    /**
     * Key releases handed down by the host; none is taken here.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
