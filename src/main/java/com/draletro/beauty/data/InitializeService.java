/*
 * Runs the heavier startup work on its own thread so that Application.onCreate can return. run()
 * follows a fixed sequence: compatibility config and mode, an optional AB manager start, module
 * and directory setup with gallery folder migration, debug and block monitors, media libraries,
 * effect and ad loaders, then filter preloading. Gallery migration may hand its copying to an IO
 * task, and mGalleryPathSwitched records whether the user's gallery setting was changed, so that
 * task can restore it on failure. It also registers a listener that queues BackgroundTask cleanup
 * each time the app is paused.
 */
package com.draletro.beauty.data;

import com.lemon.faceu.common.compatibility.CompatChecker;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.env.AppStateManager;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.debug.DebugConfig;
import com.lemon.faceu.debug.NoOpDebugMonitor;
import com.lemon.faceu.ktmain.BeautyInitializer;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.media.LmMediaLibrary;
import com.draletro.beauty.ablib.AbManager;
import com.draletro.beauty.advertisement.splash.SplashAdRequester;
import com.draletro.beauty.basic.filter.manager.FilterManager;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.effect3.EffectLoader;
import com.draletro.beauty.effect3.EffectSubCore;
import com.draletro.beauty.gallery.data.GalleryManager;
import com.draletro.beauty.monitor.BlockInstrument;
import com.lm.camerabase.app.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * InitializeService.
 */
public class InitializeService extends Thread {

    private static final String TAG = "InitializeService";

    /**
     * Set by migrateGalleryPath when it repoints user setting 20143 to the new folder; the copy
     * task reads it to undo that change if copying fails.
     */
    private boolean mGalleryPathSwitched;

    public InitializeService() {
        super("InitializeThread");
    }

    /**
     * Each call creates and starts a new thread, so repeated calls run the whole sequence again.
     */
    public static void startService() {
        new InitializeService().start();
    }

    @Override
    public void run() {
        runInitSteps();
    }

    private void runInitSteps() {
        initCompat();
        // 2 is the normal mode and 1 the compat mode; for example, an incompatible device gets 1,
        // which makes useCompatMode true.
        int nGalleryRefreshMode = 2;
        if (!CompatChecker.isCompatible()) {
            nGalleryRefreshMode = 1;
        }
        AppContextHolder.getInstance().useCompatMode = (1 == nGalleryRefreshMode);

        String shouldPreload = AppEnvironment.getInstance().getPreloadFlag();

        // Only "0" or "1" enables and starts the AB manager; null or any other value leaves it
        // unchanged.
        if ("0".equals(shouldPreload) || "1".equals(shouldPreload)) {
            AbManager.getInstance().setEnabled(true);
            AbManager.getInstance().init();
        }

        // BeautyInitializer receives FuApplication.instance, which onCreate sets before this
        // thread starts.
        ModuleInitializer.init();
        createDirectories();
        BeautyInitializer.init(FuApplication.instance);
        initDebugTools();
        startBlockMonitor();

        LmMediaLibrary.loadAllMediaLibrary();

        // Registers the pause listener here, so background cleanup can only begin after the steps
        // above have finished.
        startBackgroundServices();

        FilterManager.getInstance().preload();

        onInitDone();
    }

    private void startBlockMonitor() {
        // The monitor starts unless sys.disable.block_monitor is exactly 1; a threshold of 0, the
        // default, keeps the monitor's own threshold.
        if (AppEnvironment.getInstance().getSystemConfig().getInt("sys.disable.block_monitor", 0) != 1) {
            long threshold = AppEnvironment.getInstance().getSystemConfig().getLong("sys.block_monitor.threshold", 0L);
            BlockInstrument.Companion.getInstance().start();
            if (threshold != 0) {
                BlockInstrument.Companion.getInstance().setBlockThreshold(threshold);
            }

        }
    }

    private void onInitDone() {
    }

    private void createDirectories() {
        migrateGalleryPath();

        // ULIKE_DIR may already exist from the migration step just before.
        StringUtils.mkdirs(AppConstants.BEAUTY_DIR);
        StringUtils.mkdirs(AppConstants.BEAUTY_TMP_DIR);
        StringUtils.mkdirs(AppConstants.DOWNLOAD_DIR);
        StringUtils.mkdirs(AppConstants.ULIKE_DIR);
        StringUtils.mkdirs(AppConstants.CRASH_DIR);
        StringUtils.mkdirs(AppConstants.DMP_DIR);
        StringUtils.mkdirs(AppConstants.VOLATILE_CACHE_DIR);
        StringUtils.mkdirs(AppConstants.DOWNLOAD_TEMP_DIR);
        StringUtils.mkdirs(AppConstants.EFFECT_DIR);
        StringUtils.mkdirs(AppConstants.SPREAD_DIR);
        StringUtils.mkdirs(AppConstants.ADS_DIR);
        StringUtils.mkdirs(AppConstants.AUDIO_DIR);
        StringUtils.mkdirs(AppConstants.RES_UNLIMIT_DIR);
        StringUtils.mkdirs(AppConstants.ONEOFF_LIMIT_DIR);
        StringUtils.mkdirs(AppConstants.COMMON_LIMIT_DIR);
        StringUtils.mkdirs(AppConstants.THUMB_PHOTO_DIR);
        StringUtils.mkdirs(AppConstants.FILTER_DIR);
        StringUtils.mkdirs(AppConstants.GRID_CACHE_DIR);
        StringUtils.mkdirs(AppConstants.INTER_EFFECT_DIR);

        StringUtils.mkdirs(FileUtils.getDefaultDir());
    }

    /**
     * Moves the gallery from BEAUTY_ALT_DIR to ULIKE_DIR when the old folder exists. It first
     * reports the stored gallery path, then tries a rename and falls back to a copy on an IO
     * thread if the rename fails; the gallery is refreshed after either path.
     */
    private void migrateGalleryPath() {
        File oldDir = new File(AppConstants.BEAUTY_ALT_DIR);
        File newDir = new File(AppConstants.ULIKE_DIR);

        String picturePath = AppEnvironment.getInstance().getUserStorage().getSettings().getString(20143, "");
        Logger.i("InitializeService", "current gallery path:" + picturePath);
        HashMap<String, String> map = new HashMap<>(1);
        map.put("path", picturePath);
        DataReporter.report("user_info_gallery_path", map,
                new ReportChannel[]{ReportChannel.TOUTIAO});

        // Without the old folder nothing moves and the setting is left as it is.
        if (oldDir.exists()) {
            // Only a setting that points exactly at the old folder is repointed; any other custom
            // path stays.
            if (AppConstants.BEAUTY_ALT_DIR.equals(picturePath)) {
                Logger.i("InitializeService", "picture path has changed by user,so we will rename old path to new");
                AppEnvironment.getInstance().getUserStorage().getSettings().setString(20143, AppConstants.ULIKE_DIR);
                mGalleryPathSwitched = true;
            }
            if (!newDir.exists()) {
                if (!StringUtils.mkdirs(AppConstants.ULIKE_DIR)) {
                    Logger.i("InitializeService", "execute mkdir failed");
                } else {
                    Logger.i("InitializeService", "execute mkdir success");
                }
            }

            // File.renameTo fails, for example, when the two paths lie on different file systems,
            // which is why the copy fallback exists.
            if (!oldDir.renameTo(newDir)) {
                Logger.i("InitializeService", "rename failed will start to copy dir");

                copyGalleryInBackground();
            } else {
                Logger.i("InitializeService", "rename success");
                GalleryManager.getInstance().refresh();
            }
        }
    }

    /**
     * On the IO pool, copies the old folder into ULIKE_DIR and then removes the old folder. If
     * either step throws IOException, the setting is pointed back to BEAUTY_ALT_DIR only when this
     * run had switched it; the gallery is refreshed in both outcomes.
     */
    private void copyGalleryInBackground() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    FileUtils.copyDirectory(AppConstants.BEAUTY_ALT_DIR, AppConstants.ULIKE_DIR);
                    long preDelete = System.currentTimeMillis();
                    Logger.i("InitializeService", "copy duration : " + (preDelete - start));
                    FileUtils.removeDir(AppConstants.BEAUTY_ALT_DIR);
                    long nowTime = System.currentTimeMillis();
                    Logger.i("InitializeService", "delete duration : " + (nowTime - preDelete));
                    GalleryManager.getInstance().refresh();
                    Logger.i("InitializeService", "duration : " + (System.currentTimeMillis() - start));
                } catch (IOException e) {
                    Logger.i("InitializeService", e.getMessage());
                    if (mGalleryPathSwitched) {
                        AppEnvironment.getInstance().getUserStorage().getSettings().setString(20143, AppConstants.BEAUTY_ALT_DIR);
                    }
                    GalleryManager.getInstance().refresh();
                }
            }
        }, "copy_pic", ThreadPriority.IO);
    }

    private void initDebugTools() {
        // Uses the context stored by FuApplication.onCreate.
        DebugConfig config = DebugConfig.create(FuApplication.getContext());
        NoOpDebugMonitor.getInstance().onConfigChanged(config);
    }

    private void startBackgroundServices() {
        EffectSubCore.Companion.getCore().init();
        EffectLoader.getInstance().start();
        SplashAdRequester.getInstance().start();
        AppStateManager.getInstance().addListener(HOUSEKEEPING);
    }

    /**
     * Storage housekeeping (BackgroundTask) runs on an IO thread each time the app goes to the
     * background.
     */
    private static final AppStateManager.AppStateListener HOUSEKEEPING = new AppStateManager.AppStateListener() {
        @Override
        public void onAppPaused() {
            // A new BackgroundTask is created on each pause; its own throttles decide which
            // cleanups actually run.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    new BackgroundTask().start();
                }
            }, "background_task", ThreadPriority.IO);
        }

        @Override
        public void onAppResumed() {
        }
    };

    private void initCompat() {
        CompatConfig.initialize();
    }

    /**
     * Clears the effect sub-core when the cached location info and the device's current location
     * info are both non-empty and differ. Nothing happens when AppEnvironment asks to skip the
     * check or when either value is empty.
     */
    private void checkLocationCache() {
        if (AppEnvironment.getInstance().shouldSkipLocationCheck()) {
            return;
        }

        String cache = AppEnvironment.getInstance().getSystemConfig().getString("sys_location_info_cache", "");
        String locationInfo = DeviceCompat.getLocationInfo();
        if (StringUtils.isNullOrEmpty(cache) || StringUtils.isNullOrEmpty(locationInfo)) {
            return;
        }

        if (!cache.equals(locationInfo)) {
            EffectSubCore.Companion.clear();
        }
    }
}
