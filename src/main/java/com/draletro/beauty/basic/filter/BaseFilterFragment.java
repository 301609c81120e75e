/*
 * Base class for a fragment that hosts a filter panel. onCreate registers one change listener with
 * both effect stores and adds bus listeners for effect-structure updates and panel-close events;
 * it also loads the default filter ids through the FilterPresenter singleton and prepares the show
 * and hide animations, and onDestroy removes those same registrations. Loading fills effectGroup,
 * filterItems, filterIdMap and itemGroups, then asks the presenter to download delayed filters.
 * Store changes and successful update events are posted to mainHandler before they touch the panel
 * or reload data. Subclasses supply the default ids, the bottom offset and the panel hooks.
 */
package com.draletro.beauty.basic.filter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.storage.EffectEventBus;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.events.EffectUpdateEvent;
import com.lemon.faceu.common.events.PanelCloseEvent;
import com.lemon.faceu.common.utils.ClickThrottle;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.draletro.beauty.R;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFilterFragment extends Fragment {
    private static final String TAG = "FilterFragment";

    /**
     * Zero versus non-zero picks the background colour in updateBackground, and the value is
     * passed on to filterPanel.
     */
    protected int                                       cameraRatio;
    protected FilterPanel                             filterPanel;
    protected List<EffectItem[]>                     itemGroups;
    protected EffectInfo[]                           filterItems;
    protected EffectGroup                            effectGroup;
    protected FaceModeLevelAdjustBar levelAdjustBar;
    protected int                                       levelBarOffset;
    protected View                                      backgroundView;
    protected FilterPanelListener filterCallback;
    protected String                                    resourcePrefix;
    protected Handler                                   mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, loadFilters keeps the current filterIdMap instead of fetching a new one from the
     * presenter.
     */
    protected boolean                                   filterMapLoaded = false;
    /**
     * Maps a filter id to the id the panel positions by; both lookup methods return -1 for a key
     * that is not in it.
     */
    protected HashMap<Long, Long> filterIdMap;
    /**
     * Set by onPutawayClicked and cleared by panelCloseListener, so it is true only between a
     * put-away click and the next panel close.
     */
    protected boolean putawayClicked = false;

    public View panelView;
    private EventListener effectUpdateListener;

    public EventListener panelCloseListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            putawayClicked = false;
            return false;
        }
    };

    EffectEventBus.EffectChangeListener effectChangeListener = new EffectEventBus.EffectChangeListener() {
        @Override
        public void onEffectChanged(int type, long filterId, long flags) {
            // only changes carrying the 0x10 flag concern the filter panel
            if((flags & 0x10L) <= 0) {
                return;
            }
            // The store tells on the thread that changed it (a download's); the row is refreshed on
            // the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The post can run after the panel is gone or before it exists, so the null
                    // check happens inside the runnable, not before posting.
                    if (filterPanel != null) {
                        filterPanel.onFilterChanged(filterId);
                    }
                }
            });
        }
    };

    /**
     * Attached only to hideAnimation; all three callbacks do nothing, so subclasses can replace it
     * to react to the hide.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same listener is registered with both stores under key 2, so a change in either
        // store reaches the panel; onDestroy must remove it from both with the same key.
        AppEnvironment.getInstance().getEffectStorage().addListener(2, effectChangeListener);
        AppEnvironment.getInstance().getEffectDataStorage().addListener(2, effectChangeListener);

        // On success the group is rebuilt from the default ids before reloadEffect, because
        // reloadEffect checks effectGroup to decide whether to reload at all; a failure only
        // passes its code to the onEffectError hook.
        effectUpdateListener = new EventListener() {
            @Override
            public boolean onEvent(Event event) {
                if (event instanceof EffectUpdateEvent) {
                    EffectUpdateEvent updateEvent = (EffectUpdateEvent) event;
                    if (updateEvent.isSuccess()) {
                        effectGroup = FilterPresenter.getInstance().getFilterPackageByIds(getDefaultFilterIds());
                        reloadEffect();
                    } else {
                        onEffectError(updateEvent.getErrorCode());
                    }
                }
                return false;
            }
        };

        EventBus.getInstance().addListener("EffectStructUpdateEvent", effectUpdateListener);
        loadFilters(getDefaultFilterIds());
        // showFilterPanel starts showAnimation, so both animations are loaded here, and the fixed
        // 200 ms duration overrides whatever the resource sets.
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_choosed_show);
        showAnimation.setDuration(200);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_choosed_hide);
        hideAnimation.setDuration(200);
        hideAnimation.setAnimationListener(animationListener);

        EventBus.getInstance().addListener(PanelCloseEvent.ID, panelCloseListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal mirrors onCreate: each listener must be removed under the exact key it was added
        // with, or it outlives the fragment.
        EventBus.getInstance().removeListener(PanelCloseEvent.ID, panelCloseListener);
        EventBus.getInstance().removeListener("EffectStructUpdateEvent", effectUpdateListener);
        AppEnvironment.getInstance().getEffectStorage().removeListener(2, effectChangeListener);
        AppEnvironment.getInstance().getEffectDataStorage().removeListener(2, effectChangeListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // setCameraRatio skips the colour while backgroundView is null, so the colour is applied
        // again here once the view can exist.
        updateBackground();
    }

    public void setCameraRatio(int ratio) {
        cameraRatio = ratio;
        updateBackground();
        if (filterPanel != null) {
            filterPanel.setCameraRatio(cameraRatio);
        }
    }

    public abstract int getBottomOffset();

    protected abstract long[] getDefaultFilterIds();

    /**
     * A non-zero ratio gives opaque white; a ratio of 0 gives black at alpha 0x66, about 40%
     * opacity.
     */
    public void updateBackground() {
        if (backgroundView == null) return;
        if (cameraRatio != 0) {
            backgroundView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            backgroundView.setBackgroundColor(Color.parseColor("#66000000"));
        }
    }

    /**
     * Returns with nothing changed if the presenter has no package. If the groups array is empty
     * or its first entry is null, it returns after setting effectGroup and filterItems but before
     * the map, item arrays, prefix and download step.
     */
    public void loadFilters(long[] itemIdList) {
        if (FilterPresenter.getInstance().getFilterPackage() == null) {
            return;
        }
        effectGroup = FilterPresenter.getInstance().getFilterPackageByIds(itemIdList);
        filterItems = FilterPresenter.getInstance().getGroupsByIds(itemIdList);
        if(filterItems.length == 0 || filterItems[0] == null) {
            return ;
        }
        if (!filterMapLoaded) {
            filterIdMap = FilterPresenter.getInstance().getSelectedFiltersByIds(itemIdList);
        }
        itemGroups = FilterPresenter.getInstance().getFilterArrays(filterItems);

        updateResourcePrefix();
        notifyFilterChanged();
    }

    /**
     * Translates the id through filterIdMap, then asks the panel for a position. For example, with
     * the map {7→42}, an id of 7 gives filterPanel.getPosition(42), while an id of 8, a null map
     * or null filterItems gives -1.
     */
    protected int getFilterPosition(long filterId) {
        if (filterIdMap != null && filterItems != null && filterIdMap.containsKey(filterId)) {
            long mappedId = filterIdMap.get(filterId);
            return filterPanel.getPosition(mappedId);
        }
        return -1;
    }

    /**
     * -1 means unmapped, so a stored value of -1 cannot be told apart from a missing key.
     */
    protected long getMappedFilterId(long filterId) {
        if (filterIdMap != null && filterIdMap.containsKey(filterId)) {
            return filterIdMap.get(filterId);
        }
        return -1;
    }

    /**
     * Only the presenter's selection changes; this fragment's filterIdMap stays as it is until a
     * later loadFilters refetches it.
     */
    public void addFilterIds(List<Long> filterIds) {
        FilterPresenter.getInstance().updateSelectedFilters(filterIds);
    }

    public void removeFilterIds(List<Long> filterIds) {
        FilterPresenter.getInstance().removeFilterIds(filterIds);
    }

    /**
     * Runs on the main thread. A null or empty group leaves the current panel data as it is;
     * otherwise the default filters are reloaded and subclasses are told through
     * onFilterDataUpdated.
     */
    private void reloadEffect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (effectGroup == null || effectGroup.getEffectInfos().size() == 0) {
                    return ;
                }
                loadFilters(getDefaultFilterIds());
                onFilterDataUpdated();
            }
        });
    }


    public void notifyFilterChanged() {
        FilterPresenter.getInstance().downloadDelayFilters();
    }

    public void setFilterPanelListener(FilterPanelListener callback) {
        filterCallback = callback;
    }

    public void updateResourcePrefix() {
        resourcePrefix = FilterPresenter.getInstance().getPrefix();
    }

    /**
     * The bar's layout params must be RelativeLayout params or the cast throws. For example, with
     * a bottom offset of 100, an offset of 150 gives a margin of 50 plus 6 dp, and any offset up
     * to 100 gives just 6 dp. The offset is stored even when the bar is absent.
     */
    public void setLevelBarOffset(int offset) {
        if (levelAdjustBar != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) levelAdjustBar.getLayoutParams();
            if (offset <= getBottomOffset()) {
                params.bottomMargin = DisplayUtils.dpToPx(6);
            } else {
                params.bottomMargin = offset - getBottomOffset() + DisplayUtils.dpToPx(6);
            }
            levelAdjustBar.setLayoutParams(params);
        }

        levelBarOffset = offset;
    }

    /**
     * 显示滤镜面板
     */
    public void showFilterPanel() {
        // Taps that ClickThrottle reports as fast within 300 are ignored, so the show animation is
        // not restarted by repeated taps.
        if (panelView == null || ClickThrottle.isFastClick(300)) {
            return;
        }
        panelView.setVisibility(View.VISIBLE);
        panelView.startAnimation(showAnimation);
    }

    Animation showAnimation;
    Animation hideAnimation;
    /**
     * 隐藏滤镜面板
     */
    public void hideFilterPanel() {
        // Hiding is immediate and does not use hideAnimation; the level bar's running animation is
        // cleared first so it does not keep playing on a gone view.
        if (panelView != null && panelView.getVisibility() == View.VISIBLE) {
            panelView.setVisibility(View.GONE);
        }

        if (levelAdjustBar != null) {
            levelAdjustBar.clearAnimation();
            levelAdjustBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a change to visible triggers onPanelShown; hiding calls no hook.
        if (!hidden) {
            onPanelShown();
        }
    }

    public abstract void onPanelShown();
    public abstract void onFilterDataUpdated();
    public abstract void onFilterSelected(long filterId);

    /**
     * The empty hooks from here on let subclasses override only the events they handle.
     */
    public void onFilterStateReset() {

    }

    public void onTakePictureStart() {

    }

    public void onRecordStart() {

    }

    public void onFaceModeChanged() {

    }

    public void onExtraEvent(String eventName, Bundle bundle) {

    }

    public void onEffectError(int error) {

    }

    /**
     * The flag is set before reporting and before the host callback, so code the callback triggers
     * already sees putawayClicked as true.
     */
    protected void onPutawayClicked(String way) {
        putawayClicked = true;
        reportPutaway(way, "click_button");
        if (filterCallback != null) {
            filterCallback.onFilterPutaway();
        }
    }

    /**
     * Nothing is reported when way is null or empty. For example, a way of "filter" with a type of
     * "click_button" sends resource_type=filter and click_way=click_button.
     */
    protected void reportPutaway(String way, String type) {
        if (!TextUtils.isEmpty(way)) {
            Map<String, String> reportParam = new HashMap<>(2);
            reportParam.put("resource_type", way);
            reportParam.put("click_way", type);
            DataReporter.report("click_panel_putaway_option", reportParam);
        }
    }

    public void onLevelBarHidden() {

    }

    /**
     * Implemented by the host; onFilterPutaway is invoked from onPutawayClicked once the put-away
     * has been reported.
     */
    public interface FilterPanelListener {
        void onFilterReset();

        void onFilterDataChanged(EffectInfo effectInfo, boolean bToServer);

        void onSliderProgress(int beautypos, int progress);

        void onFilterLevelChanged(int selPos, int level);

        void onItemChanged(EffectItem effectItem, boolean bFromUser);
        void onItemSelected(EffectItem effectItem);
        void onFilterPutaway();
    }
}
