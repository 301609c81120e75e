/*
 * Downloads one effect package, unzips it into a versioned folder and records the outcome in
 * effect storage, driven by a small state machine. Download results become actions, applyAction
 * moves the state, and execute runs the work for the new state. The expected order is constructor,
 * then configure, which sets the type and registers the network listener, then a single download.
 * A static map keyed by effect id lets a second downloader for the same effect attach its listener
 * to the one already running instead of fetching and unzipping again. Every finish path removes
 * the network listener and frees the map entry.
 */
package com.draletro.beauty.effect2;

import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.events.NetworkStateChangeEvent;
import com.lemon.faceu.common.http.HttpClientHolder;
import com.lemon.faceu.common.storage.EffectData;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.openglfilter.gpuimage.base.MResFileReaderBase;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.state.StateMachine;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 特效下载器
 *
 * 负责特效素材的下载、解压、激活。
 *
 * 参数：
 * 下载路径：
 * 存储路径配置：(ZIP缓存、解压存放路径)
 * 是否开启WiFi检测
 *
 * 回调：
 * 下载事件
 */
public class EffectDownloader {
    static final String TAG = "EffectDownloader";

    final static int STATE_DOWNLOADING      = 0;        // 对应 ACTION_SUCCESS  ACTION_FAILURE  ACTION_SKIP    ACTION_CANCEL
    final static int STATE_UNZIPPING        = 1;        // 对应 ACTION_SUCCESS  ACTION_FAILURE
    final static int STATE_SUCCESS          = 2;        // 更新DB 状态 --> 3
    final static int STATE_FAILED           = 3;        // 更新DB 状态 --> 2
    final static int STATE_CANCELLED        = 4;        // 更新DB 状态 --> 0

    final static int ACTION_SUCCESS         = 0;
    final static int ACTION_FAILURE         = 1;
    final static int ACTION_SKIP            = 2;
    final static int ACTION_CANCEL          = 3;

    DownloadCallback downloadCallback;
    StateMachine stateMachine;
    /**
     * Prefix joined with the zip url to build both the download address and the cache key; set in
     * download.
     */
    String baseUrl;
    /**
     * Stays null until download passes the join and already-done checks, and the reuse guard in
     * download tests it.
     */
    EffectData effectInfo = null;
    boolean started = false;
    /**
     * Set only by configure and read by the network listener; the constructor's type argument
     * picks the storage instead.
     */
    int downloadType;
    /**
     * Storage that the reuse check reads and that receives every status and unzip path update.
     */
    EffectStorage effectManager;
    String targetDir;
    Listener listener;

    /**
     * The downloader at work on each effect id. A second download of that effect joins it and
     * hears its result (as SimpleDownloader joins requests for one url), so two runs never unzip
     * into the same folder at once.
     */
    static final Map<Integer, EffectDownloader> running = new HashMap<>();
    /**
     * Listeners of downloaders that joined this one; they are added under the running lock and
     * handed out by leave.
     */
    final List<Listener> joined = new ArrayList<>();

    /**
     * 根据状态机的机制：
     *  1：运行时状态
     *  2：触发动作
     */
    class DownloadCallback implements com.lemon.faceu.common.download.DownloadCallback {
        /**
         * A finished HTTP download becomes ACTION_SUCCESS, which moves STATE_DOWNLOADING on to
         * unzipping.
         */
        @Override
        public void onSuccess(String url, String savePath) {
            Logger.i(TAG, "download zip success, url: " + url);
            applyAction(ACTION_SUCCESS);
        }

        /**
         * Progress reports are ignored.
         */
        @Override
        public void onProgress(float progress) {
        }

        /**
         * In STATE_DOWNLOADING a failed fetch goes straight to STATE_FAILED, which stores status
         * 2.
         */
        @Override
        public void onFailed(String url) {
            Logger.i(TAG, "download zip failed, url: " + url);
            applyAction(ACTION_FAILURE);
        }
    }

    /**
     * Exactly one of these is called when a download ends in success or failure, or at once when
     * the effect is already stored at that version; a cancelled download calls neither on its own
     * listener.
     */
    public interface Listener {
        void onSuccess();
        void onFailure();
    }

    final static int DOWNLOAD_TO_EXTER_RES_DIR = 0;
    final static int DOWNLOAD_TO_INTER_RES_DIR = 1;

    /**
     * Type 1 selects internal storage and INTER_EFFECT_DIR; any other value, including 0 from the
     * one-argument constructor, selects the default effect storage and EFFECT_DIR. The rules allow
     * only forward moves out of downloading and unzipping, and the three end states have none, so
     * applyAction logs and drops any action that arrives after an end.
     */
    public EffectDownloader(int downloadType, Listener r_listener) {

        if (downloadType == DOWNLOAD_TO_INTER_RES_DIR) {
            effectManager = AppEnvironment.getInstance().getInternalEffectStorage();
            targetDir = AppConstants.INTER_EFFECT_DIR;
        } else {
            effectManager = AppEnvironment.getInstance().getEffectStorage();
            targetDir = AppConstants.EFFECT_DIR;
        }
        this.listener = r_listener;

        stateMachine = new StateMachine();
        /**
         * Download
         */
        stateMachine.addRule(STATE_DOWNLOADING, ACTION_SUCCESS, STATE_UNZIPPING);
        stateMachine.addRule(STATE_DOWNLOADING, ACTION_FAILURE, STATE_FAILED);
        stateMachine.addRule(STATE_DOWNLOADING, ACTION_SKIP, STATE_SUCCESS);
        stateMachine.addRule(STATE_DOWNLOADING, ACTION_CANCEL, STATE_CANCELLED);

        /**
         * UNZIP
         */
        stateMachine.addRule(STATE_UNZIPPING, ACTION_SUCCESS, STATE_SUCCESS);
        stateMachine.addRule(STATE_UNZIPPING, ACTION_FAILURE, STATE_FAILED);

        downloadCallback = new DownloadCallback();
    }

    public EffectDownloader(Listener r_listener) {
        this(0, r_listener);
    }

    /**
     * Registers the network listener that download's end paths remove; the downloadType set here,
     * not the constructor's, decides whether network changes cancel.
     */
    public void configure(int downloadType) {
        started = true;
        this.downloadType = downloadType;
        EventBus.getInstance().addListener("NetworkStateChangeEvent", networkStateListener);
    }

    /**
     * 网络类型变化时取消正在进行的下载
     */
    EventListener networkStateListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            NetworkStateChangeEvent event2 = (NetworkStateChangeEvent) event;
            int netState = event2.netType;
            // Only type 2 downloads react, and any net type other than 2 cancels a download still
            // in STATE_DOWNLOADING.
            if (downloadType != 2) {
                return false;
            }
            if (netState != 2) {
                retryOnNetworkChange();
            }
            return false;
        }
    };

    void unregisterNetworkListener() {
        EventBus.getInstance().removeListener("NetworkStateChangeEvent", networkStateListener);
    }

    /**
     * 下载单个素材包
     * @param url - path prefix
     * @param info - effect info
     */
    public void download(String url, EffectData info) {
        // Rejects a second call once an earlier call has reached the download stage.
        if (effectInfo != null) {
            throw new RuntimeException("this object can't use twice, please instantiate another object!");
        }
        boolean done;
        // The join check, the stored-record check and the registration share one lock, so two
        // downloaders for the same id cannot both register.
        synchronized (running) {
            EffectDownloader current = running.get(info.getId());
            if (current != null) {
                Logger.i(TAG, "effect %d is being downloaded, join it", info.getId());
                // The joining downloader does no work of its own; its listener is called when the
                // running one finishes, with onFailure if that one is cancelled.
                if (listener != null) {
                    current.joined.add(listener);
                }
                unregisterNetworkListener();
                return;
            }
            // An effect another download already finished at this version is not fetched again.
            EffectData stored = effectManager.queryById(info.getId());
            // For a stored record at status 3 and version 4, a request for version 4 counts as
            // done, while version 5 goes on to download.
            done = stored != null && stored.getDownloadStatus() == 3 && stored.getVersion() == info.getVersion();
            if (!done) {
                running.put(info.getId(), this);
            }
        }
        // The already-done path reports success without touching the state machine or storage.
        if (done) {
            unregisterNetworkListener();
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        baseUrl = url;
        effectInfo = new EffectData(info);
        Logger.d(TAG, "download effect, id: %d, ver: %d", info.getId(), info.getVersion());
        // Records at status 1 or 3 are not rewritten; any other status is set to 1 in storage
        // before the fetch starts.
        if (info.getDownloadStatus() == 1 || info.getDownloadStatus() == 3) {
        } else {
            info.setDownloadStatus(1);
            effectManager.update(info);
        }

        // Starting in STATE_DOWNLOADING makes execute begin with the zip fetch.
        stateMachine.init(STATE_DOWNLOADING);
        execute();
    }

    /**
     * Downloading and unzipping start work that later calls applyAction, while the other three
     * states end the download.
     */
    void execute() {
        Logger.i(TAG, "execute state:%d", stateMachine.getState());
        switch (stateMachine.getState()) {
            case STATE_DOWNLOADING:
                startZipDownload();
                break;
            case STATE_UNZIPPING:
                startUnzip();
                break;
            case STATE_SUCCESS:
                finishSuccess();
                break;
            case STATE_FAILED:
                finishFailure();
                break;
            case STATE_CANCELLED:
                cancelDownload();
                break;
        }
    }

    /**
     * 调用zip文件下载器开始下载
     */
    void startZipDownload() {
        // An effect with no zip url jumps to STATE_SUCCESS through ACTION_SKIP without unzipping.
        if (StringUtils.isNullOrEmpty(effectInfo.getZipUrl())) {
            Logger.i(TAG, "zip url is nil or null, don't need download");
            applyAction(ACTION_SKIP);
            return;
        }

        String fullZipDownloadUrl = baseUrl + effectInfo.getZipUrl();
        // The key comes from the full url, so unzipAndUpdateDb and finishSuccess rebuild the same
        // key to read and delete the zip.
        String key = FileUtils.toCacheKey(fullZipDownloadUrl);
        // A zip already cached under the key counts as downloaded. A bundled asset with the same
        // id and version is tried next, and if that copy fails the code falls through to a network
        // download.
        if (PathManager.contains(PathManager.getDefaultCache(), key))
        {
            Logger.i(TAG, "file is already existed, key: " + key);
            applyAction(ACTION_SUCCESS);
            return;
        } else if (EffectHardcodeData.isBundled(effectInfo.getId(), effectInfo.getVersion())) {
            if (EffectHardcodeData.copyZipFromAssets(effectInfo.getId(), key)) {
                Logger.i(TAG, "%d's zip is in assets, just copy it!", effectInfo.getId());
                applyAction(ACTION_SUCCESS);
                return;
            }
        }
        Logger.i(TAG, "download zip for effectId: %d", effectInfo.getId());
        // The result arrives through downloadCallback, which turns it into an action.
        HttpClientHolder.getInstance().download(baseUrl + effectInfo.getZipUrl(), 60000, PathManager.getDefaultCache(), downloadCallback);
    }

    /**
     * 仍在下载时取消下载，并触发取消动作
     */
    void retryOnNetworkChange()
    {
        // Only a download still in progress is cancelled; during unzipping or after the end,
        // network changes are ignored.
        int state = stateMachine.getState();
        if (state != STATE_DOWNLOADING) {
            return;
        }
        // The cancel call uses the same url string and callback that started the download.
        HttpClientHolder.getInstance().cancel(baseUrl + effectInfo.getZipUrl(), downloadCallback);
        applyAction(ACTION_CANCEL);
    }

    void cancelDownload() {
        Logger.d(TAG, "cancel download");
        // Status returns to 0 so the effect can be queued again; this downloader's listener is not
        // called on this path, the ones that joined it hear of a failure.
        unregisterNetworkListener();
        for (Listener other : leave()) {
            other.onFailure();
        }

        // The status write runs on an RxJava io thread, so it may land after this method returns.
        Observable.just(1).observeOn(Schedulers.io()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onCancel((Integer) o);
            }
            public void onCancel(Integer v) {
                effectInfo.setDownloadStatus(0);
                effectManager.update(effectInfo);
            }
        });
    }


    void startUnzip() {
        // Unzipping runs on a task thread, and its result re-enters the state machine from that
        // thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (unzipAndUpdateDb()) {
                    applyAction(ACTION_SUCCESS);
                } else {
                    Logger.e(TAG, "unzip and update db failed, effectId:%d", effectInfo.getId());
                    applyAction(ACTION_FAILURE);
                }
            }
        }, "unzip_update_db", ThreadPriority.DATABASE);
    }

    boolean unzipAndUpdateDb() {
        // For id 42 at version 3 the final folder is targetDir/42_3; any old folder there is
        // deleted first, and a failed delete fails the unzip.
        String folderName = targetDir + "/" + effectInfo.getId() + "_" + effectInfo.getVersion();
        if (FileUtils.exists(folderName) && !FileUtils.removeDir(folderName)) {
            Logger.e(TAG, "remove directory failed, " + folderName);
            return false;
        }

        /**
         * 先解压到临时目录，再通过检查资源文件夹的结构，确定是否应该使用该素材
         * 如果不是期望的目录结构，则抛弃该素材
         */
        String tempRootFolderName = AppConstants.VOLATILE_CACHE_DIR + "/" + effectInfo.getId() + "_" + effectInfo.getVersion();
        // The current time and this object's hash code give each run its own temp folder, so files
        // left by an earlier extraction do not mix in.
        String tempFolderName = tempRootFolderName + "_temp" + System.currentTimeMillis() + hashCode();
        File tempFolder = new File(tempFolderName);
        if (tempFolder.exists()) {
            FileUtils.removeDir(tempFolder.getAbsolutePath());
        }
        int unzipResult = 0;
        InputStream in = null;
        String key = FileUtils.toCacheKey(baseUrl + effectInfo.getZipUrl());
        long effectId = effectInfo.getId();
        String filterMd5 = baseUrl + effectInfo.getZipUrl();
        Map<String, ArrayList<MResFileReaderBase.FileItem>> files = null;
        in = PathManager.openStream(PathManager.getDefaultCache(), key, null);
        // Listing errors are only logged; files then stays null and the method fails.
        try {
            files = MResFileReaderBase.getFileListFromZip(in);
        } catch (Exception e) {
            Logger.e(TAG, "Exception on get file list from zip, errorMsg:%s, filterId:%d, url:%s" , e.getMessage(), effectId, filterMd5);
        }finally {
            StringUtils.closeQuietly(in);
        }

        if(files == null){
            return false;
        }

        in = PathManager.openStream(PathManager.getDefaultCache(), key, null);
        // A second stream is opened because the listing consumed and closed the first one.
        try {
            if(null != in) {
                // 解压素材包，类型 12 的素材不解压
                if (12 != effectInfo.getType()) {
                    MResFileReaderBase.unzipToAFile(in, tempFolder, files);
                }
                // unzipResult becomes 1 whenever a stream opened and nothing threw, including type
                // 12 where nothing is extracted; a missing cached zip leaves it at 0.
                unzipResult = 1;
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception on unzip " + key + " "
                    + e.getMessage());
        } finally {
            StringUtils.closeQuietly(in);
        }

        if (unzipResult == 0) {
            return false;
        }

        /**
         * 如果不是指定格式zip包则抛弃此次下载
         */
        File[] list = tempFolder.listFiles();
        // listFiles returns null when the temp folder does not exist or is not a directory.
        if (list == null) {
            Logger.e(TAG, "unzip file? have not file");
            return false;
        }

        // More than one entry is only logged; the first directory that listFiles returns is the
        // one used.
        if (list.length != 1) {
            Logger.e(TAG, "zip file have multiple files, count: " + list.length);
        }

        /**
         * 检查解压出来的根目录，找到第一个文件夹
         */
        File subFolder = null;
        for (File file : list) {
            if (file.isDirectory()) {
                subFolder = file;
                break;
            }
        }

        if (subFolder == null) {
            Logger.e(TAG, "res folder can't found!");
            return false;
        }
        // Only type 5 packages go through isValidResFolder.
        if (5 == effectInfo.getType() && !isValidResFolder(subFolder.getAbsolutePath())) {
            return false;
        }

        if (!renameFolder(subFolder, folderName)) {
            Logger.e(TAG, "rename to %s failed!", folderName);
            return false;
        }

        // Only the unzip path is stored here; the status becomes 3 later in finishSuccess.
        effectInfo.setUnzipPath(folderName);
        effectManager.update(effectInfo);
        return true;
    }

    /**
     * 把解压后得到的目录中的主要目录内的文件，全部移动到新的目录中
     */
    boolean renameFolder(File rootFolder, String destFolderPath) {
        // An existing destination is removed first because File.renameTo may fail when the target
        // exists.
        if (FileUtils.exists(destFolderPath) && !FileUtils.removeDir(destFolderPath)) {
            Logger.e(TAG, "remove directory failed, " + destFolderPath);
            return false;
        }
        if (!rootFolder.renameTo(new File(destFolderPath))) {
            Logger.e(TAG, "rename to %s failed!", destFolderPath);
            return false;
        }
        // Clears whatever is left at the old path after the move.
        FileUtils.removeDir(rootFolder.getAbsolutePath());
        return true;
    }

    /**
     * Status 3 is stored before leave frees the id, so a downloader for the same id that finds no
     * running entry sees the effect as done.
     */
    void finishSuccess() {
        unregisterNetworkListener();

        effectInfo.setDownloadStatus(3);
        effectManager.update(effectInfo);

        // 及时删除下载的影像素材
        String fullZipDownloadUrl = baseUrl + effectInfo.getZipUrl();
        String key = FileUtils.toCacheKey(fullZipDownloadUrl);
        // The cached zip is dropped only on success; after a failure it stays, and the next run
        // for the same url finds it and goes straight to unzipping.
        PathManager.getDefaultCache().remove(key);
        // leave runs before any callback, so a listener that starts a new download of this effect
        // does not join a run that has already finished.
        List<Listener> others = leave();
        if (listener != null) {
            listener.onSuccess();
        }
        for (Listener other : others) {
            other.onSuccess();
        }
    }

    /**
     * Stores status 2, which EffectDownloadManager.start accepts for queuing again.
     */
    void finishFailure() {
        unregisterNetworkListener();

        effectInfo.setDownloadStatus(2);
        effectManager.update(effectInfo);
        List<Listener> others = leave();
        if (listener != null) {
            listener.onFailure();
        }
        for (Listener other : others) {
            other.onFailure();
        }
    }

    /**
     * Frees the effect id for the next download and returns the listeners that joined this one.
     */
    List<Listener> leave() {
        // The entry is removed and joined is read under the same lock, so no downloader can join
        // after the list is handed out.
        synchronized (running) {
            running.remove(effectInfo.getId());
            return joined;
        }
    }

    /**
     * Actions with no rule for the current state are logged and ignored. Otherwise the state moves
     * and execute runs the new state's work within this same call, so a skip or a cache hit can
     * run through to finishSuccess before startZipDownload returns.
     */
    void applyAction(int action) {
        if (! stateMachine.hasRule(stateMachine.getState(), action)) {
            Logger.e(TAG, "no rule for state-action %d-%d", stateMachine.getState(), action);
            return;
        }
        Logger.i(TAG, "state-action %d-%d", stateMachine.getState(), action);
        stateMachine.trigger(action);
        execute();
    }

    /**
     * 此处用于子类制定相关的检查任务
     */
    boolean isValidResFolder(String rootFolderName) {
        return true;
    }
}
