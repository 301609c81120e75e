package com.draletro.beauty.basic.filter.posture;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.beauty.basic.filter.posture.widgets.ImageWidget;
import com.draletro.beauty.basic.filter.posture.widgets.ListWidget;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * The pose panel of a camera page: created for the page's activity and root view, it puts the pose
 * picture (ImageWidget) and the pose list (ListWidget) over the root view and posts the events
 * sent to it (panel shown, camera ratio, pose image shown, deep-link pose...) to the DataStore its
 * pose widgets observe. Events sent to no manager, or to one released, are dropped.
 */
public class PostureManager {

    private static final String TAG = "PostureManager";

    /** The manager of the camera page in front; null when none is registered. */
    private static PostureManager current;

    private FragmentActivity activity;
    private View rootView;
    private final DataStore dataStore = new DataStore();
    /** The pose picture over the camera preview, in the page's root view. */
    private ImageWidget imageWidget;
    /** The categories and poses of the pose library, shown while the panel is. */
    private ListWidget listWidget;

    private PostureManager(FragmentActivity activity, View rootView, int cameraRatio) {
        this.activity = activity;
        this.rootView = rootView;
        dataStore.post("key_change_camera_ratio", cameraRatio);
        if (rootView instanceof ViewGroup) {
            imageWidget = new ImageWidget(cameraRatio);
            imageWidget.attach((ViewGroup) rootView, getDataStore());
            listWidget = new ListWidget();
            listWidget.attach((ViewGroup) rootView, getDataStore());
        }
    }

    public static PostureManager create(FragmentActivity activity, View rootView, int cameraRatio) {
        return new PostureManager(activity, rootView, cameraRatio);
    }

    /**
     * Makes this the manager of the page in front.
     */
    public static void register(PostureManager manager) {
        current = manager;
    }

    public static void sendEvent(PostureManager manager, String key, Object value) {
        if (manager == null || manager.activity == null) {
            Logger.i(TAG, "no pose panel for event %s", key);
            return;
        }
        manager.dataStore.post(key, value);
    }

    /**
     * The store the pose widgets of this panel are attached to.
     */
    public DataStore getDataStore() {
        return dataStore;
    }

    public void release() {
        if (current == this) {
            current = null;
        }
        if (imageWidget != null) {
            imageWidget.detach();
            listWidget.detach();
        }
        activity = null;
        rootView = null;
    }
}
