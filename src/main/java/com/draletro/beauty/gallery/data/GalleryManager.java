package com.draletro.beauty.gallery.data;

import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.util.Locale;

/**
 * The gallery's view of the folder the camera saves to: the query (media type 1 pictures,
 * 2 videos, 3 both; and its source) and the newest item it finds there, which the camera
 * screen shows on its gallery button. refresh() reads the folder again after it changed.
 * For the album screen it also holds the one GalleryMediaManager, the task runner that applies
 * the album's updates on the main thread, and the folder loader.
 */
public class GalleryManager {

    private static final String TAG = "GalleryManager";

    private static final GalleryManager INSTANCE = new GalleryManager();

    private static GalleryMediaManager mediaManager;
    private static final TaskRunner TASK_RUNNER = new TaskRunner();
    private static final FolderLoader FOLDER_LOADER = new FolderLoader();

    private int queryMediaType = 3;
    private int querySource = 1;
    private MediaData.MediaItem latestItem;

    public static GalleryManager getInstance() {
        return INSTANCE;
    }

    /**
     * The album's media (MediaStore pictures and videos), one for the app.
     */
    public static synchronized GalleryMediaManager getMediaManager() {
        if (mediaManager == null) {
            mediaManager = new GalleryMediaManager();
        }
        return mediaManager;
    }

    /**
     * Runs the album screen's updates on the main thread.
     */
    public static TaskRunner getTaskRunner() {
        return TASK_RUNNER;
    }

    public static FolderLoader getFolderLoader() {
        return FOLDER_LOADER;
    }

    public synchronized int getQueryMediaType() {
        return queryMediaType;
    }

    public synchronized int getQuerySource() {
        return querySource;
    }

    public synchronized void setQuery(int mediaType, int source) {
        queryMediaType = mediaType;
        querySource = source;
        refresh();
    }

    /**
     * The newest item of the queried type, read from the folder now (the camera screen asks
     * again after each save); null when the folder holds none.
     */
    public synchronized MediaData.MediaItem getLatestItem() {
        refresh();
        return latestItem;
    }

    /**
     * Reads the save folder again.
     */
    public synchronized void refresh() {
        latestItem = null;
        File[] files = new File(FileUtils.getSaveDir(false)).listFiles();
        if (files == null) {
            Logger.i(TAG, "gallery folder not readable");
            return;
        }
        File latest = null;
        int latestType = 0;
        for (File file : files) {
            int type = typeOf(file.getName());
            if (type == 0 || (queryMediaType & type) == 0) {
                continue;
            }
            if (latest == null || file.lastModified() > latest.lastModified()) {
                latest = file;
                latestType = type;
            }
        }
        if (latest != null) {
            latestItem = new MediaData.MediaItem(latest.getAbsolutePath().hashCode(),
                    latest.getAbsolutePath(), latestType);
        }
        Logger.i(TAG, "gallery refreshed, latest %s", latest);
    }

    private static int typeOf(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".webp")) {
            return MediaData.TYPE_PICTURE;
        }
        if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov")) {
            return MediaData.TYPE_VIDEO;
        }
        return 0;
    }

    /**
     * Runs posted tasks on the main thread in order. pauseTasks() holds the tasks not run yet,
     * cancelTasks() drops them; the next post() runs again.
     */
    public static class TaskRunner {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final java.util.LinkedList<Runnable> pending = new java.util.LinkedList<>();
        private boolean paused;

        private final Runnable drain = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Runnable task;
                    synchronized (TaskRunner.this) {
                        if (paused || pending.isEmpty()) {
                            return;
                        }
                        task = pending.removeFirst();
                    }
                    task.run();
                }
            }
        };

        public synchronized void post(Runnable task) {
            pending.add(task);
            paused = false;
            handler.post(drain);
        }

        public synchronized void pauseTasks() {
            paused = true;
        }

        public synchronized void cancelTasks() {
            pending.clear();
        }
    }

    /**
     * Loads the album's folders for the folder list (see GalleryMediaManager.FolderListener).
     */
    public static class FolderLoader {

        public void loadFolders() {
            getMediaManager().loadFolders();
        }
    }
}
