package com.draletro.beauty.basic.filter.beautyfilter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.common.effect.EffectBase;
import com.lemon.faceu.common.effect.EffectGroup;
import com.lemon.faceu.common.effect.EffectItem;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.FilterListFragment;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.BeautyAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.EffectAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.effects.EffectDataFactory;
import com.draletro.beauty.basic.filter.beautyfilter.effects.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauty panel of the camera page (group 1): the beauty entries and the four makeup
 * categories as EffectDataFactory builds them for the album editor's lists (the thin-face entry
 * and each category open onto their effects), in the editor's EffectAdapter. A chosen effect is
 * chosen as the other panels choose their items.
 */
public class BeautyFilter extends FilterListFragment {

    private BeautyAdapter beautyAdapter;

    private final EffectAdapter.Listener beautyListener = new EffectAdapter.Listener() {
        @Override
        public void onEffectSelected(int position, long selectedId, EffectItem item, long selectableItemId) {
            choose(position, item);
        }

        @Override
        public void onGroupSelected(int position, long selectableItemId, EffectBase item) {
        }

        @Override
        public void onToggleChanged(boolean toggle) {
        }

        @Override
        public void onSelectionUpdated(long selectedId, EffectItem item) {
        }

        @Override
        public void reportClick(EffectItem item) {
            selectCallback.reportClick(item);
        }

        @Override
        public void onPositionSelected(int position) {
        }

        @Override
        public void onPositionClicked(int adapterPosition) {
        }
    };

    @Override
    protected long[] getDefaultFilterIds() {
        return new long[]{1L};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // made first, so that the ratio the panel takes on creation reaches its rows
        beautyAdapter = new BeautyAdapter(getContext(), beautyListener);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ((RecyclerView) root.findViewById(R.id.rv_filter_list)).setAdapter(beautyAdapter);
        showEffects();
        return root;
    }

    @Override
    public void setCameraRatio(int ratio) {
        super.setCameraRatio(ratio);
        if (beautyAdapter != null) {
            beautyAdapter.setCameraRatio(ratio);
        }
    }

    @Override
    public void onFilterDataUpdated() {
        super.onFilterDataUpdated();
        showEffects();
    }

    private void showEffects() {
        EffectGroup filterPackage = FilterPresenter.getInstance().getFilterPackage();
        if (beautyAdapter == null || filterPackage == null) {
            return;
        }
        // the beauty entries' list is the factory's own; the categories follow it in a copy
        List<SelectableItem> items = new ArrayList<>(EffectDataFactory.loadEffects(getContext(), filterPackage.getEffectInfos(), 1L));
        items.addAll(EffectDataFactory.loadEffects(getContext(), filterPackage.getEffectInfos(), 2L));
        beautyAdapter.setItems(items);
        Long chosenId = chosenId();
        beautyAdapter.setSelectedId(chosenId == null ? -1L : chosenId);
    }
}
