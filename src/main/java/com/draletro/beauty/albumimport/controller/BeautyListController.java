package com.draletro.beauty.albumimport.controller;

import android.app.Activity;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.events.EffectUpdateEvent;
import com.lemon.faceu.common.storage.EffectEventBus;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.albumimport.GalleryFilterHost;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.EffectAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.effects.EffectDataFactory;

import java.util.HashMap;

/**
 * Fills a beauty list with the beauty entries of the filter package, as the effect store holds
 * them, and again whenever the package is (re)loaded, and redraws an entry when its package
 * finishes downloading; tells the makeup chosen in each category (201, 203, 202, 204) and the face
 * shape chosen under thin face (90001), as saved with the user's choices.
 */
public class BeautyListController {

    private static final String TAG = "BeautyListController";
    private static final long[] DETAIL_IDS = {201L, 203L, 202L, 204L, 90001L};

    private final long boxMode;
    private final EffectAdapter adapter;
    private final Activity activity;

    private final EffectEventBus.EffectChangeListener changeListener = new EffectEventBus.EffectChangeListener() {
        @Override
        public void onEffectChanged(int type, final long effectId, long flags) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EffectItem item = AppEnvironment.getInstance().getEffectStorage().getEffectItem(effectId);
                    if (item != null) {
                        adapter.updateEffect(item, null);
                    }
                }
            });
        }
    };

    private final EventListener updateListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            if (((EffectUpdateEvent) event).isSuccess()) {
                showItems();
            }
            return false;
        }
    };

    /**
     * boxMode 1 lists all beauty entries; any other value lists the four makeup categories. The
     * host page applies the chosen entries itself, through the adapter's listener.
     */
    public BeautyListController(long boxMode, EffectAdapter adapter, Activity activity, GalleryFilterHost host) {
        this.boxMode = boxMode;
        this.adapter = adapter;
        this.activity = activity;
    }

    public void init() {
        showItems();
        AppEnvironment.getInstance().getEffectStorage().addListener(EffectStorage.EVENT_UPDATE, changeListener);
        EventBus.getInstance().addListener(EffectUpdateEvent.ID, updateListener);
    }

    private void showItems() {
        EffectGroup filterPackage = FilterPresenter.getInstance().getFilterPackage();
        if (filterPackage == null) {
            Logger.i(TAG, "no filter package yet");
        } else {
            for (EffectInfo group : filterPackage.getEffectInfos()) {
                for (EffectItem item : group.getItemList()) {
                    FilterListController.readStored(item);
                }
            }
            adapter.setItems(EffectDataFactory.loadEffects(activity, filterPackage.getEffectInfos(), boxMode));
        }
    }

    public void release() {
        AppEnvironment.getInstance().getEffectStorage().removeListener(EffectStorage.EVENT_UPDATE, changeListener);
        EventBus.getInstance().removeListener(EffectUpdateEvent.ID, updateListener);
    }

    /**
     * Category id to chosen effect id; null until the choices were saved.
     */
    public static HashMap<Long, Long> getDetailIdMap() {
        String saved = AppEnvironment.getInstance().getSettings().getString("user_makeups_select_id");
        if (saved == null) {
            return null;
        }
        String[] ids = saved.split(";");
        HashMap<Long, Long> map = new HashMap<>();
        for (int i = 0; i < DETAIL_IDS.length && i < ids.length; i++) {
            map.put(DETAIL_IDS[i], Long.parseLong(ids[i]));
        }
        return map;
    }
}
