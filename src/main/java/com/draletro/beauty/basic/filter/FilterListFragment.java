package com.draletro.beauty.basic.filter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.events.FilterChangeEvent;
import com.lemon.faceu.common.statistics.StatisticsManager;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.adapter.BaseFilterAdapter;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A filter panel of the camera page: the items of its groups in one row list with the level bar
 * above. Choosing an item stores it as its group's choice, reports the click, hands the stored
 * item to the panel listener and shows its level on the bar; dragging the bar reports the level.
 */
public abstract class FilterListFragment extends BaseFilterFragment {

    /**
     * Height of the panel above the bottom of the screen; the level bar sits above it.
     */
    private static final int PANEL_HEIGHT_DP = 120;

    private final FilterItemPresenter presenter = new FilterItemPresenter();
    private BaseFilterAdapter adapter;
    /**
     * The item a deep link named, until the panel lists it; 0 when none waits.
     */
    private long linkedId;

    protected final FilterSelectListener.Callback selectCallback = new FilterSelectListener.Callback() {
        @Override
        public void onItemSelected(int position, long id, EffectItem item) {
            addFilterIds(new ArrayList<>(Collections.singletonList(id)));
            presenter.onFilterItemChanged(item.getType(), id, item);
            if (levelAdjustBar != null) {
                levelAdjustBar.setFaceModelLevel(StatisticsManager.getInstance().get("" + id, 5));
            }
            onItemChosen(item);
        }

        @Override
        public void onCategorySelected(long selectedId, int position) {
        }

        @Override
        public void onPositionSelected(int position) {
        }

        @Override
        public void reportClick(EffectItem item) {
            presenter.reportFilterClick(item);
        }
    };

    private final FaceModeLevelAdjustBar.OnLevelChangeListener levelListener = new FaceModeLevelAdjustBar.OnLevelChangeListener() {
        @Override
        public void onLevelChanging(int level) {
            presenter.onLevelUpdated(level);
        }

        @Override
        public void onLevelChanged(int level) {
            presenter.onLevelFinished(level);
        }

        @Override
        public void onLevelReset() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filter_panel, container, false);
        backgroundView = root.findViewById(R.id.rl_filter_panel);
        panelView = root;
        levelAdjustBar = (FaceModeLevelAdjustBar) root.findViewById(R.id.lv_filter_level_bar);
        levelAdjustBar.setOnLevelChangeListener(levelListener);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_filter_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new BaseFilterAdapter(getContext(), selectCallback, null);
        list.setAdapter(adapter);
        filterPanel = adapter;
        showItems();
        setLevelBarOffset(levelBarOffset);
        setCameraRatio(cameraRatio);
        return root;
    }

    @Override
    public void setFilterPanelListener(FilterPanelListener callback) {
        super.setFilterPanelListener(callback);
        presenter.setFilterCallback(callback);
    }

    @Override
    public int getBottomOffset() {
        return DisplayUtils.dpToPx(PANEL_HEIGHT_DP);
    }

    @Override
    public void onPanelShown() {
    }

    @Override
    public void onFilterDataUpdated() {
        showItems();
    }

    @Override
    public void onFilterSelected(long filterId) {
        if (adapter != null) {
            adapter.selectById(filterId);
        }
    }

    /**
     * A fling to the next filter: the item after the chosen one is chosen as a tap chooses it,
     * whether or not the panel was ever shown.
     */
    @Override
    public void onFaceModeChanged() {
        step(1);
    }

    /**
     * A fling to the previous filter.
     */
    @Override
    public void onRecordStart() {
        step(-1);
    }

    /**
     * A deep link named the item with this id (a number as text): it is chosen once the panel
     * lists its items. Text that is no number chooses nothing.
     */
    protected void chooseLinked(String id) {
        linkedId = StringUtils.parseNumber(id);
        showItems();
    }

    /**
     * Called after an item was chosen and handed on.
     */
    protected void onItemChosen(EffectItem item) {
    }

    /**
     * Lists the items of all the panel's groups and marks the first group's choice, or chooses the
     * item a deep link named.
     */
    private void showItems() {
        if (adapter == null || itemGroups == null) {
            return;
        }
        List<EffectItem> items = listItems();
        adapter.setItems(items);
        Long chosenId = chosenId();
        if (chosenId != null) {
            adapter.selectById(chosenId);
        }
        for (int i = 0; i < items.size(); i++) {
            if (linkedId != 0 && items.get(i).getEffectId() == linkedId) {
                linkedId = 0;
                choose(i, items.get(i));
            }
        }
    }

    private List<EffectItem> listItems() {
        List<EffectItem> items = new ArrayList<>();
        for (EffectItem[] group : itemGroups) {
            items.addAll(Arrays.asList(group));
        }
        return items;
    }

    protected Long chosenId() {
        HashMap<Long, Long> chosen = FilterPresenter.getInstance().getSelectedFiltersByIds(getDefaultFilterIds());
        return chosen.get(getDefaultFilterIds()[0]);
    }

    /**
     * Chooses the item delta places after the chosen one and sends its name to be shown; the
     * panel's items are loaded first when it was never shown.
     */
    private void step(int delta) {
        if (itemGroups == null) {
            loadFilters(getDefaultFilterIds());
        }
        if (itemGroups == null) {
            return;
        }
        List<EffectItem> items = listItems();
        Long chosenId = chosenId();
        int position = delta < 0 ? -1 : 0;
        for (int i = 0; i < items.size(); i++) {
            if (chosenId != null && items.get(i).getEffectId() == chosenId) {
                position = i + delta;
            }
        }
        if (position >= 0 && position < items.size()) {
            choose(position, items.get(position));
            EventBus.getInstance().dispatchEvent(new FilterChangeEvent(items.get(position).getDisplayName(), "", delta < 0));
        }
    }

    /**
     * Chooses the item as a tap does, and marks it when the panel is shown.
     */
    protected void choose(int position, EffectItem item) {
        selectCallback.onItemSelected(position, item.getEffectId(), item);
        onFilterSelected(item.getEffectId());
    }
}
