package com.draletro.beauty.basic.filter.posture;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A part of the pose overlay: attach inflates its layout (getLayoutId) into a container and hands
 * it the overlay's DataStore, then calls onCreate; detach calls onDestroy and takes the layout
 * away again. The widget is active between the two.
 */
public abstract class Widget {

    private View contentView;
    private DataStore dataStore;
    private boolean active;

    public void attach(ViewGroup container, DataStore dataStore) {
        if (active) {
            return;
        }
        this.dataStore = dataStore;
        contentView = LayoutInflater.from(container.getContext()).inflate(getLayoutId(), container, false);
        container.addView(contentView);
        active = true;
        onCreate();
    }

    public void detach() {
        if (!active) {
            return;
        }
        onDestroy();
        active = false;
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        contentView = null;
        dataStore = null;
    }

    public boolean isActive() {
        return active;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public View getContentView() {
        return contentView;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public abstract int getLayoutId();
}
