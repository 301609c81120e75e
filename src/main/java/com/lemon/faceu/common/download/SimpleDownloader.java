/*
 * Queues HTTP downloads by URL and runs them on up to three worker threads, writing each body into
 * a disk cache and then copying it to every requester's file or cache. The public request and
 * cancel methods only post messages to one HandlerThread, where DownloadHandler runs enqueue,
 * cancelTask, cancelAllTasks, onDownloadEnd and onProgress, so pendingTasks and urlQueue are
 * changed on that single looper. Requests for one URL share a single download, and their callbacks
 * wait together in pendingTasks until the worker posts MSG_LOAD_END. Status codes and info maps
 * pass from workers to the looper through static synchronized maps keyed by URL, filled in
 * download() and read then cleared in onDownloadEnd.
 */
package com.lemon.faceu.common.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.http.LoggingInterceptor;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.common.storage.DiskCache;
import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.sdk.cache.FileCache;
import com.lemon.faceu.sdk.utils.FileCopyUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SimpleDownloader implements Downloader {

    static final String TAG = "SimpleDownloader";
    /**
     * Bounds how many downloads run at once; dispatchNext scans exactly this many slots of
     * loadThreads.
     */
    static final int MAX_THREAD_COUNT = 3;

    /**
     * Message codes handled by DownloadHandler; the first three come from the public methods, the
     * last two from LoadThread.
     */
    static final int MSG_LOAD = 0;
    static final int MSG_CANCEL = MSG_LOAD + 1;
    static final int MSG_CANCEL_ALL = MSG_LOAD + 2;
    static final int MSG_LOAD_END = MSG_LOAD + 3;
    static final int MSG_PROGRESS = MSG_LOAD + 4;

    /**
     * Maps each URL to the tasks waiting on it; an entry is created on the first request and
     * removed when the download ends or its last task is cancelled.
     */
    Map<String, List<DownloadTask>> pendingTasks = new HashMap<>();
    /**
     * URLs not yet handed to a thread, in request order; a URL leaves this list once dispatched,
     * while its pendingTasks entry stays until the download ends.
     */
    List<String> urlQueue = new ArrayList();
    FileCache cache;

    /**
     * A null slot or a slot whose thread has quit is filled with a new thread by dispatchNext.
     */
    LoadThread loadThreads[] = new LoadThread[MAX_THREAD_COUNT];;
    Handler handler;
    /**
     * Static, so all instances share them; worker threads write and the looper reads, hence the
     * synchronized wrappers.
     */
    private static Map<String, Integer> responseCodes = Collections.synchronizedMap(new HashMap<String, Integer>());
    private static Map<String, Map<String,String>> responseInfos = Collections.synchronizedMap(new HashMap<String, Map<String,String>>());

    public SimpleDownloader() {
        HandlerThread handlerThread = new HandlerThread("downloader_oper");
        handlerThread.start();

        // The handler is bound to the new thread's looper, so every queue change below runs there
        // in posting order.
        handler = new DownloadHandler(this, handlerThread.getLooper());
    }

    @Override
    public void downloadToFile(String url, String fileName, DownloadCallback downloadCallback) {
        downloadToFileWithSize(url, -1, fileName, downloadCallback);
    }

    @Override
    public void downloadToFileWithSize(String url, int expectedSize, String fileName, DownloadCallback callback) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.filePath = fileName;
        task.callback = callback;
        // filePath set and cacheFile null makes onDownloadEnd copy the result into that file.
        task.cacheFile = null;
        task.expectedSize = expectedSize;
        handler.sendMessage(handler.obtainMessage(MSG_LOAD, task));
    }

    @Override
    public void downloadToCache(String url, FileCache cacheFile, DownloadCallback downloadCallback) {
        downloadToCacheWithSize(url, -1, cacheFile, downloadCallback);
    }

    @Override
    public void downloadToCacheWithSize(String url, int expectSize, FileCache fileCache, DownloadCallback downloadCallback) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.expectedSize = expectSize;
        task.filePath = null;
        task.callback = downloadCallback;
        task.cacheFile = fileCache;
        handler.sendMessage(handler.obtainMessage(MSG_LOAD, task));
    }

    @Override
    public void cancel(String url, DownloadCallback downloadCallback) {
        // The task built here is only a lookup key: cancelTask matches it by URL and by callback
        // reference.
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.filePath = null;
        task.callback = downloadCallback;
        task.cacheFile = null;
        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, task));
    }

    @Override
    public void cancelAll() {
        handler.sendMessage(handler.obtainMessage(MSG_CANCEL_ALL));
    }

    /**
     * Created lazily with a 100 MiB limit; if creation throws, null is returned and the next call
     * tries again, and a worker given a null cache fails at once.
     */
    synchronized FileCache getCache() {
        if (cache == null) {
            try {
                cache = new DiskCache(AppConstants.DOWNLOAD_TEMP_DIR, 100 * 1024 * 1024, PathManager.CACHE_VERSION);
            } catch (IOException e) {
                Logger.e(TAG, "create download cahce failed!", e);
            }
        }
        return cache;
    }

    /**
     * A new URL is appended to urlQueue; two different callbacks for the same URL end up in one
     * list and share one download.
     */
    void enqueue(DownloadTask task) {
        Logger.v(TAG, "start load url : " + task.url);
        List<DownloadTask> pending = null;
        if (pendingTasks.containsKey(task.url)) {
            pending = pendingTasks.get(task.url);
        } else {
            pending = new ArrayList();
            pendingTasks.put(task.url, pending);
            urlQueue.add(task.url);
        }

        // check if has same callback task in the list
        for (DownloadTask t : pending) {
            // Matching is by reference, so the same callback object asked twice for one URL is
            // queued once.
            if (t.callback == task.callback) {
                // treat as same task
                Logger.i(TAG, "already in the queue");
                return;
            }
        }

        pending.add(task);
        Logger.v(TAG, "queue size: " + urlQueue.size());
        dispatchNext();
    }

    /**
     * Removes one callback; only when no callback is left for the URL is the URL dequeued and its
     * running thread flagged, so other listeners keep the download alive.
     */
    void cancelTask(DownloadTask task) {
        Logger.v(TAG, "cancel task, url: " + task.url);
        if (!pendingTasks.containsKey(task.url)) {
            return;
        }

        List<DownloadTask> pendingTasks = SimpleDownloader.this.pendingTasks.get(task.url);

        for (DownloadTask t : pendingTasks) {
            if (task.callback == t.callback) {
                // Breaking right after the removal ends the loop before the iterator would step
                // over the changed list.
                pendingTasks.remove(t);
                break;
            }
        }

        // With the pendingTasks entry gone, the later MSG_LOAD_END for this URL finds no tasks and
        // calls no callback.
        if (pendingTasks.isEmpty()) {
            urlQueue.remove(task.url);
            SimpleDownloader.this.pendingTasks.remove(task.url);
            for (int i = 0; i < MAX_THREAD_COUNT; ++i) {
                if (loadThreads[i] != null) {
                    loadThreads[i].cancelUrl(task.url);
                }
            }
        }

        // A cancel may have freed a queue slot, so the head URL gets another chance to start.
        dispatchNext();
    }

    /**
     * Running downloads stop at their next read because of the flag; their end messages find no
     * pending entries and notify nobody.
     */
    void cancelAllTasks() {
        pendingTasks.clear();
        urlQueue.clear();

        for (int i = 0; i < MAX_THREAD_COUNT; ++i) {
            if (loadThreads[i] != null) {
                loadThreads[i].cancel();
            }
        }
    }

    /**
     * filePath is the cache key from LoadMessage, not a requester's path; the cache is opened once
     * per task because each copy consumes its stream.
     */
    void onDownloadEnd(String url, boolean downloadResult, String filePath) {
        Logger.v(TAG, "download end, url: %s, downloadResult: %b", url, downloadResult);
        List<DownloadTask> waitingTasks = pendingTasks.get(url);

        if (waitingTasks != null) {
            for (DownloadTask t : waitingTasks) {
                if (t == null) {
                    continue;
                }

                InputStream disk = null;
                if (getCache() != null) {
                    disk = getCache().getInputStream(filePath, null);
                }

                boolean copyResult = false;
                // Tasks with a file path get a file copy and are told that path; cache tasks get a
                // copy into their FileCache and are told the key.
                if (!StringUtils.isNullOrEmpty(t.filePath)) {
                    copyResult = PathManager.copyToFile(disk, new File(t.filePath), false);

                } else if (t.cacheFile != null) {
                    copyResult = PathManager.copyToCache(disk, t.cacheFile, filePath, false);
                }

                Integer responseCode = responseCodes.get(url);
                Map<String, String> responseInfo = responseInfos.get(url);

                // Both must hold, so a finished download whose copy fails is still reported as a
                // failure.
                if (downloadResult && copyResult) {
                    if (!StringUtils.isNullOrEmpty(t.filePath)) {
                        // The detailed callback is used only when a status code was recorded, that
                        // is, when the request reached a response.
                        if (t.callback instanceof DetailedDownloadCallback && responseCode != null) {
                            ((DetailedDownloadCallback) t.callback).onSuccessWithInfo(url, t.filePath, responseCode, responseInfo);
                        } else {
                            t.callback.onSuccess(url, t.filePath);
                        }
                    } else {
                        if (t.callback instanceof DetailedDownloadCallback && responseCode != null) {
                            ((DetailedDownloadCallback) t.callback).onSuccessWithInfo(url, filePath, responseCode, responseInfo);
                        } else {
                            t.callback.onSuccess(url, filePath);
                        }
                    }
                } else {
                    if (t.callback instanceof DetailedDownloadCallback && responseCode != null) {
                        ((DetailedDownloadCallback) t.callback).onFailedWithInfo(url, responseCode, responseInfo);
                    } else {
                        t.callback.onFailed(url);
                    }
                }

                if (disk != null) {
                    StringUtils.closeQuietly(disk);
                }
            }
            // Cleared only after every waiting callback has run, so each one sees the same code
            // and info.
            responseCodes.remove(url);
            responseInfos.remove(url);
            pendingTasks.remove(url);
        }

        // The worker that sent this end message is idle now, so the next queued URL can start.
        dispatchNext();
    }

    /**
     * Fans one progress value, already converted to a 0 to 1 fraction by the handler, out to every
     * callback waiting on the URL.
     */
    void onProgress(String url, float progress) {
        List<DownloadTask> waitingTasks = pendingTasks.get(url);

        if (waitingTasks != null) {
            for (DownloadTask t : waitingTasks) {
                if (t != null) {
                    t.callback.onProgress(progress);
                }
            }
        }
    }

    /**
     * Only the head URL is tried; if all three threads are busy it stays at the head and is
     * retried on the next enqueue, cancel or end message.
     */
    void dispatchNext() {
        if (urlQueue.size() == 0) {
            return;
        }

        String url = urlQueue.get(0);
        List<DownloadTask> waitingTasks = pendingTasks.get(url);
        // The URL is left in the queue when it has no tasks, so it is not dispatched.
        if (waitingTasks == null || waitingTasks.size() == 0) {
            Logger.e(TAG, "param for url(%s) is null or nil", url);
            return;
        }

        DownloadTask firstWaitingTask = waitingTasks.get(0);
        boolean isDispatched = false;
        for (int i = 0; i < MAX_THREAD_COUNT; ++i) {
            // The first null or quit slot gets a fresh thread; otherwise the first idle thread
            // accepts the URL and busy ones return false.
            if (loadThreads[i] == null || loadThreads[i].isQuit()) {
                // create new thread;
                loadThreads[i] = new LoadThread(handler, getCache());
                loadThreads[i].start();
                // Dispatching right after start() works because run() checks currentUrl before it
                // waits and only waits under the lock while currentUrl is null.
                loadThreads[i].dispatchTask(url, firstWaitingTask.expectedSize);
                isDispatched = true;
                break;
            }

            if (loadThreads[i].dispatchTask(url, firstWaitingTask.expectedSize)) {
                isDispatched = true;
                break;
            }
        }

        if (isDispatched) {
            // The URL leaves the queue only once a thread has taken it.
            urlQueue.remove(0);
        }
    }

    /**
     * Each request method sets at most one of filePath and cacheFile; cancel sets neither.
     */
    static class DownloadTask {
        public String url;
        public String filePath;
        public FileCache cacheFile;
        public DownloadCallback callback;
        public int expectedSize = -1;
    }

    /**
     * Carries the outcome of one download from a worker to the looper; key is the cache key the
     * body was written under.
     */
    static class LoadMessage {
        public String url;
        public boolean downloaded;
        public String key;
    }

    /**
     * Holds the downloader weakly so queued messages do not keep it alive; messages arriving after
     * it is collected are dropped.
     */
    static class DownloadHandler extends Handler {
        WeakReference<SimpleDownloader> handlerRef;

        public DownloadHandler(SimpleDownloader downloader, Looper looper) {
            super(looper);
            handlerRef = new WeakReference<>(downloader);
        }

        @Override
        public void handleMessage(Message msg) {
            SimpleDownloader downloader = handlerRef.get();
            if (downloader == null) {
                return;
            }

            switch(msg.what) {
                case MSG_LOAD: {
                    downloader.enqueue((DownloadTask)msg.obj);
                    break;
                }

                case MSG_CANCEL: {
                    downloader.cancelTask((DownloadTask) msg.obj);
                    break;
                }

                case MSG_CANCEL_ALL: {
                    downloader.cancelAllTasks();
                    break;
                }

                case MSG_LOAD_END: {
                    LoadMessage loadMessage = (LoadMessage) msg.obj;
                    downloader.onDownloadEnd(loadMessage.url, loadMessage.downloaded, loadMessage.key);
                    break;
                }

                // For example arg1 = 250 becomes onProgress(url, 0.25).
                case MSG_PROGRESS: {
                    // arg1 carries the progress in thousandths
                    downloader.onProgress((String) msg.obj, msg.arg1 * 0.001f);
                    break;
                }

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Built once by the first download on any thread, using a double-checked lock on the class,
     * and shared by every LoadThread.
     */
    private static OkHttpClient httpClient;

    /**
     * Runs one URL at a time; a non-null currentUrl marks the thread busy, and dispatchTask only
     * succeeds while it is null.
     */
    static class LoadThread extends Thread {

        final static String TAG = "SimpleDownloader.LoadThread";

        public static final String EXCEPTION_KEY = "exception";
        public static final String RESPONSE_CODE_KEY = "response_code";
        public static final String STATUS_KEY = "status";
        public static final String KEY_DURATION = "duration";
        public static final String SOCKET_TIMEOUT_KEY = "socket_timeout";
        Handler handler;

        boolean quit = false;
        final Object lock = new Object();

        FileCache cache;
        String currentUrl;
        long currentSize;
        /**
         * Reset at the start of each download, so a flag raised during the previous URL does not
         * stop the next one.
         */
        boolean cancelled;
        public static final int MAX_RETRY_COUNT = 5;
        public static final int RETRY_DELAY = 2;

        public LoadThread(Handler h, FileCache c) {
            handler = h;
            cache = c;
        }

        @Override
        public void run() {
            // Drains the current URL, then blocks on lock until dispatchTask sets a new URL and
            // notifies.
            while (!quit) {
                while (currentUrl != null) {
                    downloadAndReport();
                }

                synchronized (lock) {
                    try {
                        // Checking under the lock means a URL set before this point is downloaded
                        // at once instead of being missed while waiting.
                        if (currentUrl == null) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        Logger.e(TAG, "interrupt when wait task");
                    }
                }
            }
        }

        /**
         * currentUrl is cleared just before MSG_LOAD_END is posted. Until then dispatchTask on this
         * thread returns false, and dispatchNext tries the other threads.
         */
        void downloadAndReport() {
            boolean downloadResult = download(currentUrl);

            LoadMessage loadMessage= new LoadMessage();
            loadMessage.url = currentUrl;
            loadMessage.downloaded = downloadResult;
            // The same toCacheKey(url) value names the cache entry written in download().
            // onDownloadEnd reads that entry back under this key, so both sides must derive the
            // key the same way.
            loadMessage.key = FileUtils.toCacheKey(currentUrl);
            currentUrl = null;
            handler.sendMessage(handler.obtainMessage(MSG_LOAD_END, loadMessage));
        }

        public boolean isQuit() {
            return quit;
        }

        /**
         * Sets the URL before notifying, so the woken thread finds work; returns false while a
         * download is running.
         */
        public boolean dispatchTask(String url, long expectedSize) {
            if (currentUrl != null) {
                return false;
            }

            Logger.v(TAG, "dispatchTask try enter wait lock");
            currentUrl = url;
            currentSize = expectedSize;
            synchronized (lock) {
                lock.notify();
            }

            Logger.v(TAG, "dispatchTask notify end");
            return true;
        }

        /**
         * Only the thread currently running that URL is flagged; a URL that is only queued is left
         * alone.
         */
        public void cancelUrl(String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                cancelled = true;
            }
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * Returns true only when the response is successful, the body is read to the end and no
         * cancel arrived; every path stores an info map in responseInfos.
         */
        private boolean download(String url) {
            if (cache == null) {
                return false;
            }

            final long startTime = System.currentTimeMillis();
            boolean isDownLoadSuccess = true;
            BufferedInputStream inputStream = null;
            Response response = null;
            OutputStream output = null;
            Map<String, String> infoMap = new HashMap<>(5);

            try {
                Logger.i(TAG, "download file, url: " + url);
                cancelled = false;
                if (null == httpClient) {
                    synchronized (SimpleDownloader.class) {
                        if (null == httpClient) {
                            httpClient = new OkHttpClient()
                                    .newBuilder()
                                    .connectTimeout(30, TimeUnit.SECONDS)
                                    .readTimeout(40, TimeUnit.SECONDS)
                                    .writeTimeout(40, TimeUnit.SECONDS)
                                    .retryOnConnectionFailure(true)
                                    .addInterceptor(new LoggingInterceptor())
                                    .build();
                        }
                    }
                }

                Request request = new Request.Builder().url(url).build();
                response = httpClient.newCall(request).execute();

                int responseCode = response.code();
                infoMap.put(RESPONSE_CODE_KEY, String.valueOf(responseCode));
                // The code is recorded before the success check so failure callbacks can report it
                // too.
                SimpleDownloader.responseCodes.put(url, responseCode);
                if (!response.isSuccessful()) {
                    // A non-2xx status goes through the IOException handler, which records the
                    // message under EXCEPTION_KEY.
                    throw new IOException("get error response code =" + responseCode);
                }

                long contentLength = response.body().contentLength();
                // An unknown or zero length becomes 1024, which keeps the progress division
                // defined and the step threshold above zero (1024 / 100 = 10 bytes).
                if (contentLength <= 0) {
                    contentLength = 1024;
                }

                output = cache.getOutputStream(FileUtils.toCacheKey(url));
                inputStream = new BufferedInputStream(response.body().byteStream());
                BufferedOutputStream bos = new BufferedOutputStream(output);
                byte[] buff = new byte[1024];
                int downloadedSize = 0;
                int notifiedSize = 0;
                int readed = 0;

                while (!cancelled &&
                        ((readed = inputStream.read(buff)) != -1)) {
                    bos.write(buff, 0, readed);
                    downloadedSize += readed;

                    // Progress is posted about every 1 percent: with contentLength 200000 the
                    // threshold is 2000 bytes, so a message goes out after each further 2000
                    // bytes.
                    if (downloadedSize - notifiedSize >= contentLength / 100) {
                        handler.sendMessage(handler.obtainMessage(MSG_PROGRESS,
                                (int)(downloadedSize * 1.0f / contentLength * 1000), 0, currentUrl));
                        notifiedSize = downloadedSize;
                    }
                }

                bos.flush();
                // The commit flag passed to the cache is true only when the read loop ended
                // without a cancel.
                if (!cancelled) {
                    cache.completeOutput(output, true);
                } else {
                    cache.completeOutput(output, false);
                    Logger.i(TAG, "file: %s have been canceled", url);
                }
            } catch (SocketTimeoutException e) {
                isDownLoadSuccess = false;
                Logger.e(TAG, "socket timeout, can't load file from internet", e);
                try {
                    cache.completeOutput(output, false);
                } catch (IOException ioExcepion) {
                    Logger.e(TAG, "complete output failed!");
                }
                infoMap.put(SOCKET_TIMEOUT_KEY, e.getMessage());
            } catch (IOException e) {
                isDownLoadSuccess = false;
                Logger.e(TAG, "can't load file from internet", e);
                try {
                    cache.completeOutput(output, false);
                } catch (IOException ioExcepion) {
                    Logger.e(TAG, "complete output failed!");
                }
                infoMap.put(EXCEPTION_KEY, e.getMessage());
            } catch (IllegalArgumentException e) {
                isDownLoadSuccess = false;
                CrashReport.postCatchedException(new IllegalArgumentException("donwload exception", e));
                Logger.e(TAG, "donwload failed!", e);
            } catch (Throwable e) {
                isDownLoadSuccess = false;
                Logger.e(TAG, "donwload failed!", e);
            } finally {
                FileCopyUtils.closeQuietly(inputStream);
                FileCopyUtils.closeQuietly(response);

                // The duration and status are stored on every path, including failures, so
                // onDownloadEnd can pass them to a DetailedDownloadCallback.
                infoMap.put(KEY_DURATION, String.valueOf(System.currentTimeMillis() - startTime));
                infoMap.put(STATUS_KEY, String.valueOf(isDownLoadSuccess));
                responseInfos.put(url, infoMap);
            }

            if (!isDownLoadSuccess) {
                return false;
            }

            // A cancelled download returns false, so any tasks still waiting receive a failure
            // callback.
            return cancelled ? false : true;
        }
    }
}
