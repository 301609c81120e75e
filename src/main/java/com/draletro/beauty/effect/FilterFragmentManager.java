/*
 * Manages the three effect fragments (beauty, plain filter, looks) and the pose panel, and keeps
 * at most one of them open inside the activity's containers. Four flags record which one is open,
 * and currentType remembers the last type opened so showCurrentType can reopen it after a hide.
 * init must run first: it reuses fragments the FragmentManager already holds or creates new ones,
 * and registers the pose manager. Panel changes reach the host through PanelListener, fragment
 * events are forwarded to EffectCallback through filterListener, and the pose panel is driven only
 * by string events sent through PostureManager.
 */
package com.draletro.beauty.effect;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.BaseFilterFragment;
import com.draletro.beauty.basic.filter.tracker.FilterTracker;
import com.draletro.beauty.basic.filter.pure.PureFilter;
import com.draletro.beauty.basic.filter.looks.LooksFilter;
import com.draletro.beauty.basic.filter.beautyfilter.BeautyFilter;
import com.draletro.beauty.basic.filter.posture.PostureManager;
import com.draletro.beauty.basic.filter.posture.PostureSelection;
import com.draletro.beauty.report.ReportContext;

/**
 * 滤镜Fragment管理器
 */
public class FilterFragmentManager {

    private static final String TAG = "FilterFragmentManager";

    private FragmentManager fragmentManager;
    private Activity mActivity;

    private int cameraRatio;
    private PostureManager posturePanel;

    private BaseEffectFragment.PanelListener panelListener;
    private BaseEffectFragment.EffectCallback filterCallback;

    /**
     * At most one flag is true after showPanel, which clears all four before setting one; hiding
     * clears them all.
     */
    private boolean beautyShown, pureFilterShown, styleShown, postureShown;
    /**
     * Typed references used for ratio, offset and mode calls; they are set when a fragment is
     * created, or when showPanel finds one already in its container.
     */
    PureFilter pureFilter;
    BeautyFilter beautyFilter;
    LooksFilter looksFilter;

    /**
     * Last type opened; it starts as BeautyType, and hiding a panel leaves it unchanged.
     */
    private EffectPanelApi.PanelType currentType = EffectPanelApi.PanelType.BeautyType;

    /**
     * Level-bar offset given to fragments created later; setBottomHeight also pushes it to the
     * existing ones.
     */
    private int bottomHeight;

    protected void init(BaseEffectFragment.PanelListener listener, BaseEffectFragment.EffectCallback callback,
                        Activity activity,
                        FragmentManager fragmentManager, int ratio, int bottom, PostureManager posturePanel) {
        this.cameraRatio = ratio;
        this.mActivity = activity;
        this.panelListener = listener;
        this.filterCallback = callback;
        this.bottomHeight = bottom;
        this.fragmentManager = fragmentManager;
        this.posturePanel = posturePanel;

        // The fields are assigned first because restoreFilter reads mActivity and cameraRatio, and
        // createFilter reads bottomHeight.
        restoreFilters(fragmentManager, ratio);
        PostureManager.register(posturePanel);
    }

    protected void setCameraRatio(int ratio) {
        this.cameraRatio = ratio;
        // Only fragments held in the typed fields get the new ratio; the pose panel is told
        // through an event.
        if (beautyFilter != null) {
            beautyFilter.setCameraRatio(ratio);
        }
        if (pureFilter != null) {
            pureFilter.setCameraRatio(ratio);
        }
        if (looksFilter != null) {
            looksFilter.setCameraRatio(ratio);
        }
        PostureManager.sendEvent(posturePanel, "key_change_camera_ratio", ratio);
    }

    protected void setBottomHeight(int bottom) {
        this.bottomHeight = bottom;
        if (beautyFilter != null) {
            beautyFilter.setLevelBarOffset(bottom);
        }
        if (pureFilter != null) {
            pureFilter.setLevelBarOffset(bottom);
        }
        if (looksFilter != null) {
            looksFilter.setLevelBarOffset(bottom);
        }
    }

    protected void stepBack() {
        // In looks mode, with a looks fragment present, the looks fragment handles the call;
        // otherwise the plain filter fragment does, if there is one.
        if (FilterTracker.getInstance().isLooksMode() && looksFilter != null) {
            looksFilter.onRecordStart();
        } else {
            if (pureFilter != null) {
                pureFilter.onRecordStart();
            }
        }
    }

    protected void stepForward() {
        // Routed the same way as stepBack.
        if (FilterTracker.getInstance().isLooksMode() && looksFilter != null) {
            looksFilter.onFaceModeChanged();
        } else {
            if (pureFilter != null) {
                pureFilter.onFaceModeChanged();
            }
        }
    }

    protected boolean hidePanel() {
        // While the callback reports an effect as blocked, nothing changes and false is returned.
        if (filterCallback != null && filterCallback.isEffectBlocked()) {
            return false;
        }

        if (panelListener != null) {
            // The hide state is reported even when no panel is open; the method then returns
            // false.
            panelListener.setPanelState(BaseEffectFragment.ACTION_HIDE, false);
        }
        if (!isAnyPanelShown()) {
            return false;
        }

        // When the pose panel is the open one, getCurrentFilter clears its flag and hides it
        // itself, then returns null, so the fragment branch is skipped.
        BaseFilterFragment shown = getCurrentFilter();
        if (shown != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(shown);
            // commitAllowingStateLoss lets the hide go through even after the activity has saved
            // its state.
            transaction.commitAllowingStateLoss();
            // The flags are cleared only here, after a fragment was hidden; for the pose panel the
            // flag was already cleared inside getCurrentFilter.
            resetShownFlags();
            shown.onLevelBarHidden();
        }

        if (panelListener != null) {
            panelListener.onPanelHidden();
        } else {
            onPanelHidden();
        }
        // The posture two-icon event is sent with false here; showPanel sends it with true when a
        // fragment panel opens.
        PostureManager.sendEvent(posturePanel, "key_hide_posture_two_icon", false);
        return true;
    }

    /**
     * Makes the same checks and hides the panel the same way as hidePanel, but skips
     * onLevelBarHidden and the posture two-icon event.
     */
    protected boolean dismissPanel() {
        if (filterCallback != null && filterCallback.isEffectBlocked()) {
            return false;
        }

        if (panelListener != null) {
            panelListener.setPanelState(BaseEffectFragment.ACTION_HIDE, false);
        }
        if (!isAnyPanelShown()) {
            return false;
        }

        BaseFilterFragment shown = getCurrentFilter();
        if (shown != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(shown);
            transaction.commitAllowingStateLoss();
            resetShownFlags();
        }

        if (panelListener != null) {
            panelListener.onPanelHidden();
        } else {
            onPanelHidden();
        }
        return true;
    }

    protected boolean isAnyPanelShown() {
        return pureFilterShown || beautyShown || styleShown || postureShown;
    }

    private void restoreFilters(FragmentManager fragmentManager, int cameraRatio) {
        // Only the three fragment types are restored; the pose panel has no fragment.
        restoreFilter(fragmentManager, EffectPanelApi.PanelType.BeautyType);
        restoreFilter(fragmentManager, EffectPanelApi.PanelType.PureFilterType);
        restoreFilter(fragmentManager, EffectPanelApi.PanelType.StyleType);
    }

    private void restoreFilter(FragmentManager fragmentManager, EffectPanelApi.PanelType type) {
        BaseFilterFragment filter = findFilter(fragmentManager, type);
        // A fragment the FragmentManager already holds in its container is reused: it gets the
        // current ratio and the listener, but is stored in a typed field only later, by showPanel.
        if (filter != null) {
            // If the activity is missing or finishing, the found fragment is left without the
            // ratio and listener.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            filter.setCameraRatio(cameraRatio);
            filter.setFilterPanelListener(filterListener);
            onTypeChanged(type);
        } else {
            // With no fragment found, a new instance is created and kept in its typed field but
            // not added to any container.
            setTypeShown(type, false);
            createFilter(type);
        }
    }

    private int getContainerId(EffectPanelApi.PanelType type) {
        // Stays -1 for PosType, which has no container; showPanel calls this only for the other
        // three types.
        int id = -1;
        switch (type) {
            case PureFilterType:
                id = R.id.filter_container;
                break;
            case BeautyType:
                id = R.id.beauty_container;
                break;
            case StyleType:
                id = R.id.style_container;
                break;
        }
        return id;
    }

    private boolean isTypeShown(EffectPanelApi.PanelType type) {
        switch (type) {
            case BeautyType:
                return beautyShown;
            case PureFilterType:
                return pureFilterShown;
            case StyleType:
                return styleShown;
            case PosType:
                return postureShown;
            default:
                return false;
        }
    }

    private void setTypeShown(EffectPanelApi.PanelType type, boolean shown) {
        switch (type) {
            case BeautyType:
                beautyShown = shown;
                break;
            case PureFilterType:
                pureFilterShown = shown;
                break;
            case StyleType:
                styleShown = shown;
                break;
            case PosType:
                postureShown = shown;
                break;
        }
        // Only showing a type moves currentType; clearing a flag leaves it.
        if (shown) {
            currentType = type;
        }
    }

    private void onTypeChanged(EffectPanelApi.PanelType type) {
        switch (type) {
            default:
                break;
        }
    }

    /**
     * type must be one of the three fragment types, since PosType has no fragment to create.
     */
    private BaseFilterFragment createFilter(EffectPanelApi.PanelType type) {
        String reportSource = "";
        BaseFilterFragment filter = null;
        switch (type) {
            case BeautyType:
                beautyFilter = new BeautyFilter();
                filter = beautyFilter;
                reportSource = "beauty";
                break;
            case PureFilterType:
                pureFilter = new PureFilter();
                filter = pureFilter;
                reportSource = "filter";
                break;
            case StyleType:
                looksFilter = new LooksFilter();
                filter = looksFilter;
                reportSource = "looks";
                break;
        }

        // Each creation also records the type's report source on the shared ReportContext.
        ReportContext.getInstance().reportSource = reportSource;

        // A new fragment gets the shared listener, a reset state, the stored offset and the stored
        // ratio.
        filter.setFilterPanelListener(filterListener);
        filter.onFilterStateReset();
        filter.setLevelBarOffset(bottomHeight);
        filter.setCameraRatio(cameraRatio);

        onTypeChanged(type);
        return filter;
    }

    private void resetShownFlags() {
        this.beautyShown = false;
        this.pureFilterShown = false;
        this.styleShown = false;
        this.postureShown = false;
    }

    private BaseFilterFragment getCurrentFilter() {
        // Checked in a fixed order: plain filter, beauty, looks, then pose.
        if (pureFilterShown) {
            return pureFilter;
        } else if (beautyShown) {
            return beautyFilter;
        } else if (styleShown) {
            return looksFilter;
        } else if (postureShown) {
            // For the pose panel this call has a side effect: it clears postureShown, tells the
            // pose panel to hide, and returns null because there is no fragment. Any caller that
            // only asks which panel is open therefore closes the pose panel.
            postureShown = false;
            PostureManager.sendEvent(posturePanel, "key_panel_show", false);
        }

        return null;
    }

    private BaseFilterFragment findFilter(FragmentManager fragmentManager, EffectPanelApi.PanelType type) {
        Fragment fragment;
        switch (type) {
            case BeautyType:
                fragment = fragmentManager.findFragmentById(R.id.beauty_container);
                break;
            case PureFilterType:
                fragment = fragmentManager.findFragmentById(R.id.filter_container);
                break;
            case StyleType:
                fragment = fragmentManager.findFragmentById(R.id.style_container);
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment == null) {
            return null;
        } else {
            return (BaseFilterFragment) fragment;
        }
    }

    /**
     * Does nothing when the type is already shown, or when the activity is missing or finishing.
     * One panel shows at a time: the one open is put away first, without telling the listener.
     */
    protected void showPanel(EffectPanelApi.PanelType type) {
        if (isTypeShown(type)) {
            return;
        }

        if (mActivity == null) {
            return;
        }

        if (mActivity.isFinishing()) {
            return;
        }

        // Example: with beauty open and StyleType requested, the beauty fragment is hidden here,
        // all flags are cleared, and then styleShown is set and currentType becomes StyleType.
        BaseFilterFragment shown = getCurrentFilter();
        if (shown != null) {
            fragmentManager.beginTransaction().hide(shown).commitAllowingStateLoss();
        }
        resetShownFlags();
        setTypeShown(type, true);

        // ACTION_SHOW is reported before the fragment transaction or the pose event.
        if (panelListener != null) {
            panelListener.setPanelState(BaseEffectFragment.ACTION_SHOW, true);
        }

        if (type != EffectPanelApi.PanelType.PosType) {
            BaseFilterFragment filter = findFilter(fragmentManager, type);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // With no fragment in the container yet, a new one is created and added there,
            // replacing any instance kept by restoreFilters.
            if (filter == null) {
                filter = createFilter(type);
                transaction.add(getContainerId(type), filter);
            } else {
                // An existing fragment is stored in its typed field, shown, and its report source
                // recorded, as createFilter does for new fragments.
                String reportSource = "";
                switch (type) {
                    case BeautyType:
                        beautyFilter = (BeautyFilter) filter;
                        reportSource = "beauty";
                        break;
                    case PureFilterType:
                        pureFilter = (PureFilter) filter;
                        reportSource = "filter";
                        break;
                    case StyleType:
                        looksFilter = (LooksFilter) filter;
                        reportSource = "looks";
                        break;
                }

                transaction.show(filter);
                ReportContext.getInstance().reportSource = reportSource;
            }

            transaction.commitAllowingStateLoss();
            filter.showFilterPanel();
            filter.onTakePictureStart();
            PostureManager.sendEvent(posturePanel, "key_hide_posture_two_icon", true);
        } else {
            // The pose panel has no fragment; it is opened by an event, with "pose" as the report
            // source.
            ReportContext.getInstance().reportSource = "pose";
            PostureManager.sendEvent(posturePanel, "key_panel_show", true);
        }

        // The host's listener is told the panel is shown; when there is no listener, the local
        // no-op runs.
        if (panelListener != null) {
            panelListener.onPanelShown();
        } else {
            onPanelShown();
        }
    }

    protected void showPostureImage() {
        if (posturePanel != null) {
            PostureManager.sendEvent(posturePanel, "key_show_posture_image", true);
        }
    }

    protected void onDetach() {
        if (posturePanel != null) {
            // Releases the posture manager given to init; when there is none, nothing happens.
            posturePanel.release();
        }
    }

    protected void setPostureImageHidden(boolean hidden) {
        // When hidden is true the hide event is sent; when false, showPostureImage sends the show
        // event only if a pose panel was given.
        if (hidden) {
            PostureManager.sendEvent(posturePanel, "key_hide_posture_image", false);
        } else {
            showPostureImage();
        }
    }

    public void showCurrentType() {
        // Reopens the last type opened, or BeautyType if none has been opened; does nothing when
        // that type is already open.
        showPanel(currentType);
    }

    public void handleDeepLink(String host, Bundle bundle) {
        // Hosts map to types: "looks" to StyleType, "filter" to PureFilterType and "pose" to
        // PosType; any other host, null included, does nothing.
        EffectPanelApi.PanelType type = null;
        if ("looks".equals(host)) {
            type = EffectPanelApi.PanelType.StyleType;
        } else if ("filter".equals(host)) {
            type = EffectPanelApi.PanelType.PureFilterType;
        } else if ("pose".equals(host)) {
            type = EffectPanelApi.PanelType.PosType;
        }

        if (type == EffectPanelApi.PanelType.PosType) {
            showPanel(type);

            // pose_id defaults to 0 when the bundle is null or lacks the key; otherwise its string
            // is parsed with StringUtils.parseInt.
            int poseId = 0;
            if (bundle != null && bundle.containsKey("pose_id")) {
                poseId = StringUtils.parseInt(bundle.getString("pose_id"));
            }

            // The parsed id, with a second value of 0, is sent to the pose panel after the panel
            // has been opened.
            PostureSelection select = new PostureSelection(poseId, 0);
            PostureManager.sendEvent(posturePanel, "key_deep_link_posture_select", select);
        } else if (type != null) {
            showPanel(type);

            // After showPanel the requested fragment is normally the open one, so it receives the
            // host and bundle; if showPanel returned early, whichever fragment panel was already
            // open receives them.
            BaseFilterFragment fragment = getCurrentFilter();
            if (fragment != null) {
                fragment.onExtraEvent(host, bundle);
            }
        }
    }

    /**
     * Built when the object is constructed, before init runs, so restoreFilter and createFilter
     * always have it to attach. It forwards fragment events to the callbacks and skips each event
     * whose target is null.
     */
    private BaseFilterFragment.FilterPanelListener filterListener =
            new BaseFilterFragment.FilterPanelListener() {
                @Override
                public void onItemSelected(EffectItem item) {
                    if (filterCallback != null) {
                        filterCallback.onEffectSelected(item);
                    }
                }

                @Override
                public void onItemChanged(EffectItem item, boolean showTip) {
                    if (filterCallback != null) {
                        // When showTip is true, tip 15 is shown instead of the selection being
                        // reported.
                        if (showTip) {
                            filterCallback.showTip(15);
                        } else {
                            filterCallback.onEffectSelected(item);
                        }
                    }
                }

                @Override
                public void onFilterDataChanged(EffectInfo info, boolean showFaceu) {
                }

                @Override
                public void onFilterLevelChanged(int level, int delta) {
                    // Level changes go to onRangeChanged and slider progress goes to
                    // onIntensityChanged, each with the fragment's two values passed on unchanged.
                    if (filterCallback != null) {
                        filterCallback.onRangeChanged(level, delta);
                    }
                }

                @Override
                public void onSliderProgress(int level, int delta) {
                    if (filterCallback != null) {
                        filterCallback.onIntensityChanged(level, delta);
                    }
                }

                @Override
                public void onFilterPutaway() {
                    if (panelListener != null) {
                        // A panel putting its filter away is reported to the panel listener as a
                        // filter change.
                        panelListener.onFilterChanged();
                    }
                }

                @Override
                public void onFilterReset() {
                    if (filterCallback != null) {
                        // A reset shows the same tip 15 as onItemChanged does when showTip is
                        // true.
                        filterCallback.showTip(15);
                    }
                }
            };

    /**
     * Fallbacks used when no PanelListener was given; they do nothing.
     */
    private void onPanelShown() {
    }

    private void onPanelHidden() {
    }

}
