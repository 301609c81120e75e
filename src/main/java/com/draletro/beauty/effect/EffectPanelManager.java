/*
 * Sits between the camera screen and the effect panels: it owns the bottom button bar and creates
 * the FilterFragmentManager lazily, then forwards bar, ratio, height and deep-link calls to it.
 * Call order matters: bindViews stores the views and ratio, and initialize stores the callbacks,
 * marks the object ready and schedules creation of the manager three seconds later on the main
 * thread. A bar tap or a deep link after initialize creates the manager at once, and a deep link
 * that arrives before initialize is held and replayed there. Most calls made before the manager
 * exists do nothing, and the CameraFilterPanel methods map onto the same operations.
 */
package com.draletro.beauty.effect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.basic.filter.posture.PostureManager;
import com.draletro.beauty.basic.filter.posture.state.PostureReport;
import com.draletro.beauty.camera.CameraFilterPanel;
import com.draletro.beauty.view.CameraBgView;

public class EffectPanelManager implements EffectPanelApi, CameraFilterPanel {

    private FragmentActivity fragment;
    private int cameraRatio;
    private View rootView;
    private FragmentManager fragmentManager;

    /**
     * Holds a deep link that arrived before initialize; a later one overwrites it, so only the
     * latest is kept.
     */
    private String pendingDeepLink;
    private Bundle pendingBundle;

    private FilterBtnManager barController;
    private FilterFragmentManager filterManager;

    private Handler handler;
    /**
     * Runs ensureFilterManager; it is kept so onDetach can cancel it if it has not fired yet.
     */
    private Runnable hideRunnable;

    /**
     * Set only by initialize; until then ensureFilterManager will not create the manager, because
     * the callbacks are still missing.
     */
    private boolean ready = false;

    BaseEffectFragment.PanelListener panelListener;
    BaseEffectFragment.EffectCallback filterCallback;
    private CameraBgView cameraBgView;

    /**
     * Bar tap handler: it opens the chosen panel, creating the manager first if initialize has
     * run; before that a tap shows nothing. The pose option is reported on every pose tap, whether
     * or not a panel opened.
     */
    private FilterBtnManager.FilterTypeListener barListener =
            new FilterBtnManager.FilterTypeListener() {
                @Override
                public void onTypeSelected(PanelType type) {
                    if (filterManager != null) {
                        filterManager.showPanel(type);
                    } else if (ensureFilterManager()) {
                        filterManager.showPanel(type);
                    }

                    if (type == PanelType.PosType) {
                        PostureReport.reportPoseOptionClick();
                    }
                }
            };

    @Override
    public boolean tryHidePanel() {
        // False while the manager does not exist; otherwise the result of hidePanel, which is
        // false when an effect blocks hiding or no panel is open.
        return filterManager != null && filterManager.hidePanel();
    }

    @Override
    public boolean tryDismissPanel() {
        // Same as tryHidePanel, but uses dismissPanel, which hides without the level-bar and
        // posture-icon follow-ups.
        final boolean bHidePanel = filterManager != null && filterManager.dismissPanel();

        return bHidePanel;
    }

    @Override
    public void bindViews(FragmentActivity fragment, View rootView, int cameraRatio, FragmentManager fragmentManager) {
        // Must run before the manager is created, because ensureFilterManager reads the activity,
        // fragment manager, root view and camera background view stored here.
        this.fragment = fragment;
        this.cameraRatio = cameraRatio;
        this.rootView = rootView;
        this.fragmentManager = fragmentManager;
        barController = new FilterBtnManager(rootView, barListener);
        barController.setTheme(cameraRatio);
        cameraBgView = (CameraBgView) rootView.findViewById(R.id.view_camera_bg);
    }

    @Override
    public void initialize(BaseEffectFragment.EffectCallback callback,
                           BaseEffectFragment.PanelListener listener,
                           Handler handler) {
        // The presenter singleton gets the effect callback and is set up with the application
        // context before any panel can exist.
        FilterPresenter.getInstance().setEffectListener(callback);
        FilterPresenter.getInstance().setup(AppEnvironment.getInstance().getContext(), true);

        this.filterCallback = callback;
        this.panelListener = listener;
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                ensureFilterManager();
            }
        };
        // ready must be set before the replay below; otherwise handleDeepLink would store the link
        // again instead of running it.
        ready = true;
        // Creates the manager on the main thread after 3000 ms if no tap or deep link has created
        // it sooner; ensureFilterManager makes a later run a no-op.
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.postDelayed(hideRunnable, 3000L);

        // Replays a link held from before initialize, then clears it so it runs only once; this
        // needs both a non-empty host and a non-null bundle.
        if (!StringUtils.isEmpty(pendingDeepLink) && pendingBundle != null) {
            handleDeepLink(pendingDeepLink, pendingBundle);
            pendingDeepLink = null;
            pendingBundle = null;
        }
    }

    @Override
    public void stepBack() {
        if (filterManager != null) {
            filterManager.stepBack();
        }
    }

    @Override
    public void stepForward() {
        if (filterManager != null) {
            filterManager.stepForward();
        }
    }

    @Override
    public void hideBar() {
        if (barController != null) {
            barController.hideButtons();
        }
    }

    @Override
    public void showBar() {
        // The bar is not shown while a panel is open.
        if (filterManager != null && filterManager.isAnyPanelShown()) {
            return;
        }

        if (barController != null) {
            barController.showButtons();
        }
    }

    @Override
    public void setBarProgress(float progress) {
        if (barController != null) {
            barController.setButtonsAlpha(progress);
        }
    }

    @Override
    public void lockBar() {
        if (barController != null) {
            barController.disableButtons();
        }
    }

    @Override
    public void unlockBar() {
        if (barController != null) {
            barController.enableButtons();
        }
    }

    @Override
    public boolean isAnyPanelShown() {
        if (filterManager != null) {
            return filterManager.isAnyPanelShown();
        } else {
            return false;
        }
    }

    @Override
    public void setCameraRatio(int ratio) {
        // Kept even when there is no manager yet, since the manager is built from this field.
        this.cameraRatio = ratio;
        if (barController != null) {
            barController.setTheme(ratio);
        }
        if (filterManager != null) {
            filterManager.setCameraRatio(ratio);
        }
        // Re-reads the camera background's bottom height after the ratio change and passes it to
        // the panels as their level-bar offset.
        refreshBottomHeight();
    }

    @Override
    public void refreshBottomHeight() {
        if (filterManager != null) {
            filterManager.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
        }
    }

    /**
     * Returns false until initialize has set ready. Creates the manager at most once, using the
     * page's latest ratio and the current bottom height.
     */
    private boolean ensureFilterManager() {
        if (!ready) {
            return false;
        }
        if (filterManager == null) {
            filterManager = new FilterFragmentManager();
            filterManager.init(panelListener, filterCallback, fragment, fragmentManager, cameraRatio, cameraBgView.getTargetRectBottomHeight(),
                    PostureManager.create(fragment, rootView, cameraRatio));
        }
        return true;
    }

    @Override
    public void showCurrentPanel() {
        if (filterManager != null) {
            filterManager.showCurrentType();
        }
    }

    @Override
    public void setPanelVisible(boolean visible) {
        if (barController != null) {
            barController.setPostureVisible(visible);

            // The bar's posture button follows visible but is forced hidden while a panel is open;
            // for example, setPanelVisible(true) with the beauty panel open leaves it hidden.
            if (isAnyPanelShown()) {
                barController.setPostureVisible(false);
            }
        }
        if (filterManager != null) {
            // The manager's posture image is hidden exactly when visible is false.
            filterManager.setPostureImageHidden(!visible);
        }
    }

    @Override
    public void setPostureImageVisible(boolean visible) {
        if (filterManager != null) {
            filterManager.setPostureImageHidden(!visible);
        }
    }

    @Override
    public void handleDeepLink(String host, Bundle bundle) {
        // Before initialize the link is stored for replay; after it, the manager is created at
        // once instead of waiting for the scheduled run.
        if (!ensureFilterManager()) {
            pendingDeepLink = host;
            pendingBundle = bundle;
            return;
        }

        Log.i("URouter", "mFilterFragmentManager != null" + (filterManager != null));
        if (filterManager != null) {
            filterManager.handleDeepLink(host, bundle);
        }
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        if (enabled) {
            unlockBar();
        } else {
            lockBar();
        }
    }

    @Override
    public void setPoseTabEnabled(boolean enabled) {
        // Pose tab availability uses the same switch as setPanelVisible.
        setPanelVisible(enabled);
    }

    @Override
    public boolean isExpanded() {
        return isAnyPanelShown();
    }

    @Override
    public void updateRatio(int cameraRatio) {
        setCameraRatio(cameraRatio);
    }

    /**
     * The bar and its panels show no tips of their own, so there is nothing to dismiss.
     */
    @Override
    public void dismissTips() {
    }

    @Override
    public void selectByDeepLink(String intention, Bundle data) {
        handleDeepLink(intention, data);
    }

    /**
     * Reopens the panel last shown, as it was before a capture closed it.
     */
    @Override
    public void restoreSelection() {
        showCurrentPanel();
    }

    @Override
    public void onDetach() {
        if (filterManager != null) {
            filterManager.onDetach();
        }
        if (handler != null) {
            // Cancels the scheduled creation if it has not run yet, so no manager is built after
            // detach.
            handler.removeCallbacks(hideRunnable);
        }
        // The presenter singleton is detached after the manager has released its posture panel.
        FilterPresenter.getInstance().onDetach();
    }
}
