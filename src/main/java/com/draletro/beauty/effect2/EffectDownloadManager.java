/*
 * Downloads a batch of effects one after another. start picks the stored records whose status is 0
 * or 2, queues them and marks them. downloadNext hands each record to a fresh EffectDownloader,
 * whose listener calls downloadNext again when that effect ends. The network listener registered
 * in the constructor only sets a cancel flag, which is read when the next task is taken, so the
 * download in flight is not stopped here. Both of downloadNext's end paths remove that listener
 * and then call onAllFinished.
 */
package com.draletro.beauty.effect2;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.events.NetworkStateChangeEvent;
import com.lemon.faceu.common.storage.EffectData;
import com.lemon.faceu.plugin.camera.decorate.EffectProtocol;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class EffectDownloadManager {

    public static final String TAG = "EffectDownloadManager";

    String baseUrl;
    /**
     * Counts downloads that ended, failures as well as successes, and is read only in log lines.
     */
    int completedCount = 0;
    /**
     * Taken from the id list's size rather than from effectInfos, and read only in a log line.
     */
    int totalTaskCount;
    /**
     * Set by the network listener and read only when downloadNext takes the next task.
     */
    boolean cancelRequested;
    List<Integer> effectIds;

    EffectProtocol.EffectInfo[] effectInfos;
    Callback callback;
    Queue<EffectData> pendingTasks;
    int downloadType;


    /**
     * The network listener is registered here and removed only by start's empty-input path or by
     * downloadNext when the batch ends, so start should follow construction; ids must be non-null
     * because its size is read here.
     */
    public EffectDownloadManager(EffectProtocol.EffectInfo[] r_effectInfos, String url, List<Integer> ids, int downloadType, Callback r_callback) {
        effectInfos = r_effectInfos;
        callback = r_callback;
        baseUrl = url;
        pendingTasks = new LinkedList<EffectData>();
        this.downloadType = downloadType;
        effectIds = ids;
        totalTaskCount = effectIds.size();
        EventBus.getInstance().addListener("NetworkStateChangeEvent", networkStateListener);
    }

    public void start() {
        // With no effect infos nothing is queued and the callback is not called; only the listener
        // is removed.
        if (effectInfos == null || effectInfos.length <= 0) {
            Logger.e(TAG, "start download all, task size is less than 0");
            EventBus.getInstance().removeListener("NetworkStateChangeEvent", networkStateListener);
            return;
        }
        Logger.i(TAG, "start download all, target task size:%d", totalTaskCount);
        List<Integer> queuedIds = new ArrayList<>();
        for (EffectProtocol.EffectInfo effectInfo: effectInfos)
        {
            // Each info is matched to its stored record by id, and infos with no stored record are
            // skipped.
            EffectData effect = AppEnvironment.getInstance().getEffectStorage().queryById(effectInfo.id);
            if (effect == null) {
                Logger.e(TAG, "effect info is null");
                continue;
            }

            /**
             * 只有资源等待下载，或资源下载失败时才能加入待下载队列
             */
            if (effect.getDownloadStatus() == 0 || effect.getDownloadStatus() == 2) {
                pendingTasks.add(effect);
                // queuedIds mirrors the queue, so a single updateDownloadStatus call covers every
                // queued record.
                queuedIds.add(effect.getId());
            }
        }

        // The queued effects are marked 1 before the first download.
        AppEnvironment.getInstance().getEffectStorage().updateDownloadStatus(queuedIds, 1);
        // Only one download runs at a time, because the next one begins only from a listener
        // callback.
        downloadNext();
    }

    protected void downloadNext() {
        // An empty queue is checked before the cancel flag, so a flag set during the last download
        // finds no record left to reset.
        EffectData task = pendingTasks.poll();
        if (task == null) {
            /**
             * finish all task
             */
            Logger.i(TAG, "finish all task, task count:%d", completedCount);
            EventBus.getInstance().removeListener("NetworkStateChangeEvent", networkStateListener);
            notifyAllFinished();
            return;
        } else if (cancelRequested) {
            /**
             * 当前下载被中断
             */
            Logger.i(TAG, "finish all task by cancel download, task count:%d", completedCount);
            // The task just taken is not downloaded; it and every record still queued go back to
            // status 0, so a later start can queue them again.
            task.setDownloadStatus(0);
            AppEnvironment.getInstance().getEffectStorage().update(task);
            cancelPendingTasks();
            EventBus.getInstance().removeListener("NetworkStateChangeEvent", networkStateListener);
            notifyAllFinished();
            return;
        }
        // Each effect gets a new downloader, since an EffectDownloader throws on a second
        // download; the one-argument constructor uses type 0, and configure then passes this
        // batch's type.
        EffectDownloader downloader = new EffectDownloader(downloadListener);
        downloader.configure(this.downloadType);
        downloader.download(baseUrl, task);
    }

    protected void cancelPendingTasks()
    {
        while (true) {
            // Drains the queue until peek finds it empty, writing status 0 for each record.
            EffectData task = pendingTasks.peek();
            if (task == null) {
                break;
            }
            task = pendingTasks.poll();
            if (task != null) {
                task.setDownloadStatus(0);
                AppEnvironment.getInstance().getEffectStorage().update(task);
            }
        }
    }

    protected void notifyAllFinished()
    {
        if (callback != null) {
            callback.onAllFinished();
        }
    }

    EffectDownloader.Listener downloadListener = new EffectDownloader.Listener() {
        @Override
        public void onSuccess() {
            // A failure counts the same as a success and also moves on, so one failed effect does
            // not stop the batch.
            completedCount++;
            downloadNext();
        }

        @Override
        public void onFailure() {
            completedCount++;
            downloadNext();
        }
    };

    EventListener networkStateListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            NetworkStateChangeEvent event2 = (NetworkStateChangeEvent) event;
            int netState = event2.netType;
            // Only batches of type 2 react, and for them any network type other than 2 requests
            // cancellation.
            if (downloadType != 2) {
                return false;
            }
            if (netState != 2) {
                cancelRequested = true;
            }
            return false;
        }
    };

    public interface Callback {
        void onAllFinished();
    }
}
