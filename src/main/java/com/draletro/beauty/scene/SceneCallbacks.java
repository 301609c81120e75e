/*
 * Groups the listener interfaces for scene state, flag and range updates, and scene changes.
 */
package com.draletro.beauty.scene;

/**
 * 包含了使用场景的各种回调接口.
 */
public class SceneCallbacks {

    public interface StateListener {
        void onCompleted();
        void onStatusChanged(boolean isLoading, int errorCode, int errMsg);
    }

    public interface UpdateListener {
        void onFlagChanged(boolean isChecked);
        void onRangeChanged(long left, long right);
    }

    public interface SceneListener {
        void onSceneChanged(long sceneId);
    }
}
