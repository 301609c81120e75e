package com.draletro.beauty.albumimport.controller;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.events.EffectUpdateEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.albumimport.GalleryToggleListener;
import com.draletro.beauty.basic.filter.FilterPresenter;

/**
 * Loads the effect lists (the filter package that FilterPresenter holds) for the album editor and
 * tells it whether they are there: toggled on shows the effect bar, off the retry view.
 */
public class EffectListRegistry {

    private static final String TAG = "EffectListRegistry";

    private static volatile EffectListRegistry instance;

    private GalleryToggleListener callback;

    private final EventListener updateListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            boolean success = ((EffectUpdateEvent) event).isSuccess();
            Logger.i(TAG, "effect lists loaded: " + success);
            GalleryToggleListener listener = callback;
            if (listener != null) {
                listener.setToggled(success);
            }
            return false;
        }
    };

    public static EffectListRegistry getInstance() {
        if (instance == null) {
            synchronized (EffectListRegistry.class) {
                if (instance == null) {
                    instance = new EffectListRegistry();
                }
            }
        }
        return instance;
    }

    private EffectListRegistry() {
        EventBus.getInstance().addListener(EffectUpdateEvent.ID, updateListener);
    }

    /**
     * Unless the lists are loaded already, sets them up as the camera page does: from the package
     * kept on the device at once, and from the server when a fetch is due.
     */
    public void load() {
        if (FilterPresenter.getInstance().getFilterPackage() == null) {
            FilterPresenter.getInstance().setup(AppEnvironment.getInstance().getContext(), true);
        }
    }

    /**
     * Loads the lists again, after a failure.
     */
    public void reload() {
        FilterPresenter.getInstance().attachDefaultCallback();
    }

    /**
     * The listener hears every later load result; when the lists are there already it is told so
     * at once.
     */
    public void setCallback(GalleryToggleListener callback) {
        this.callback = callback;
        if (callback != null && FilterPresenter.getInstance().getFilterPackage() != null) {
            callback.setToggled(true);
        }
    }
}
