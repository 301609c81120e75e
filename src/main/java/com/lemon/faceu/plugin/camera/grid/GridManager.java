package com.lemon.faceu.plugin.camera.grid;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the shots of the current layout. When the last one is in, a single shot is handed
 * on as it is; the clips of a grid are composed into one video first. The listener hears the
 * compose start and its result.
 */
public class GridManager {

    private static final String TAG = "GridManager";

    private static final GridManager INSTANCE = new GridManager();

    /**
     * Hears the result of a finished layout.
     */
    public interface GridListener {
        void onComposeStart();

        void onComposeSuccess(String path);

        void onComposeFailed();
    }

    private GridConfig currentConfig = GridConfigProvider.getConfig(GridConfigProvider.DEFAULT_ID);
    private final List<String> paths = new ArrayList<>();
    private GridListener listener;

    public static GridManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(GridListener listener) {
        this.listener = listener;
    }

    /**
     * Switches to a layout; shots taken for the last one are dropped.
     */
    public synchronized void setConfig(GridConfig config) {
        currentConfig = config;
        paths.clear();
    }

    public synchronized GridConfig getCurrentConfig() {
        return currentConfig;
    }

    public synchronized VideoComposeConfig getComposeConfig() {
        return currentConfig == null ? null : currentConfig.getComposeConfig();
    }

    /**
     * Adds the file of one shot; the last shot of the layout finishes it.
     */
    public synchronized void add(String path) {
        paths.add(path);
        Logger.i(TAG, "shot %d of %d added", paths.size(), currentConfig.getClipCount());
        if (paths.size() >= currentConfig.getClipCount()) {
            finish();
        }
    }

    /**
     * Composes the shots of the layout again after a failed compose.
     */
    public synchronized void retryCompose() {
        if (paths.size() >= currentConfig.getClipCount()) {
            finish();
        }
    }

    /**
     * Drops the shots and the listener when the camera page goes.
     */
    public synchronized void release() {
        paths.clear();
        listener = null;
    }

    private void finish() {
        final GridListener target = listener;
        VideoComposeConfig composeConfig = currentConfig.getComposeConfig();
        if (!composeConfig.isEnabled()) {
            String path = paths.get(0);
            paths.clear();
            if (target != null) {
                target.onComposeSuccess(path);
            }
            return;
        }
        if (target != null) {
            target.onComposeStart();
        }
        final List<String> clips = new ArrayList<>(paths);
        new GridVideoComposer(composeConfig, clips, new GridVideoComposer.ComposeCallback() {
            @Override
            public void onComposeFailed() {
                if (target != null) {
                    target.onComposeFailed();
                }
            }

            @Override
            public void onComposeSuccess(String filePath) {
                synchronized (GridManager.this) {
                    paths.removeAll(clips);
                }
                if (target != null) {
                    target.onComposeSuccess(filePath);
                }
            }
        }).start();
    }
}
