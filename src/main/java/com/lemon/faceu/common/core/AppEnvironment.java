package com.lemon.faceu.common.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.Settings;

import com.draletro.beauty.BuildConfig;
import com.lemon.faceu.common.appconfig.AppConfig;
import com.lemon.faceu.common.http.OfflineSceneSender;
import com.lemon.faceu.common.http.SceneDispatchQueue;
import com.lemon.faceu.common.http.SceneSendQueue;
import com.lemon.faceu.common.image.ImageConfig;
import com.lemon.faceu.common.image.ImageLoader;
import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.common.notify.Notifier;
import com.lemon.faceu.common.prefs.PreferenceStore;
import com.lemon.faceu.common.storage.AppDatabase;
import com.lemon.faceu.common.storage.AudioStorage;
import com.lemon.faceu.common.storage.EffectDatabaseHelper;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.common.storage.PendingRemoveStorage;
import com.lemon.faceu.common.storage.SettingStore;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one environment object: the application context, the app-wide settings store, the
 * records database, the account and its stores, the request queues, the notifications and the
 * facts requests carry about the app and the device. The app sets it up once with init(Context)
 * as it starts; everything after that reads it through getInstance().
 *
 * The app-wide store holds the "sys" string keys, the small int keys and the values the server's
 * global config hands down; callers reach it by many names, all returning the same object. The
 * account's store is reached through the account (see Account) and through getUserConfig().
 */
public class AppEnvironment {
    static final String TAG = "AppEnvironment";

    static final String KEY_INSTALL_ID = "install_id";

    /**
     * The app version that last checked shouldClearCache.
     */
    static final String KEY_EFFECT_CACHE_VERSION = "effect_cache_version";

    /**
     * The platform code requests carry for Android.
     */
    static final int PLATFORM_ANDROID = 1;

    private static final AppEnvironment INSTANCE = new AppEnvironment();

    private Context context;
    private SettingStore appSettings;
    private AppDatabase database;
    private AudioStorage audioStorage;
    private EffectStorage effectStorage;
    private EffectStorage internalEffectStorage;
    private Account account;
    private PendingRemoveStorage pendingRemoveStorage;

    private SceneDispatchQueue sceneQueue;
    private SceneSendQueue sendQueue;
    private OfflineSceneSender requestSender;
    private Notifier notifier;
    private InnerNotifyHelper toaster;
    private HandlerThread workThread;

    /**
     * Activities of the app that are started (visible) now.
     */
    private volatile int startedActivities;

    /**
     * Activities of the app that are created and not yet destroyed.
     */
    private volatile int aliveActivities;

    private final List<AppStateListener> appStateListeners = new CopyOnWriteArrayList<>();

    private AppEnvironment() {
    }

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the environment to the application; the stores are opened here, so nothing that reads
     * a store or the context may run before it.
     */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appSettings = PreferenceStore.of(this.context);
        this.database = new AppDatabase(this.context);
        this.audioStorage = new AudioStorage(this.database);
        EffectDatabaseHelper effectDb = new EffectDatabaseHelper(this.context, EffectDatabaseHelper.DATABASE_NAME);
        this.effectStorage = new EffectStorage(effectDb, EffectDatabaseHelper.EFFECTS_TABLE);
        this.internalEffectStorage = new EffectStorage(effectDb, EffectDatabaseHelper.INTER_EFFECTS_TABLE);
        this.account = new Account(this.context, database);
        this.pendingRemoveStorage = new PendingRemoveStorage(database);
        this.notifier = new Notifier(this.context);
        this.toaster = null;
        this.startedActivities = 0;
        this.aliveActivities = 0;
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new ForegroundTracker());
        }
    }

    /**
     * The application context; null until init has run.
     */
    public Context getContext() {
        return context;
    }

    /**
     * True once init has run.
     */
    public boolean isReady() {
        return context != null;
    }

    /**
     * Whether the effect features (styles, filters, beauty effects) are offered; they are in this
     * build.
     */
    public boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Whether the developer entries are shown (settings screen); the developer page switches the
     * stored flag, so it is read on every call.
     */
    public boolean isDeveloperMode() {
        return appSettings.getInt("sys_developer_mode", 0) == 1;
    }

    /**
     * A thread for small background jobs that post to its looper (image decoding for lists);
     * started on first use and kept for the process.
     */
    public synchronized HandlerThread getWorkThread() {
        if (workThread == null) {
            workThread = new HandlerThread("app_work_thread");
            workThread.start();
        }
        return workThread;
    }

    /**
     * The image of url already loaded (into cacheDir) at the size of options, from memory; null
     * when it has not been loaded yet.
     */
    public Bitmap getBitmap(String url, String cacheDir, ImageConfig.Options options) {
        return ImageLoader.getInstance().getCachedBitmap(url, options);
    }

    /**
     * Whether the camera buttons may show their new-effect badge; they may in this build.
     */
    public boolean isTipEnabled() {
        return true;
    }

    /**
     * The app's records database (see AppDatabase).
     */
    public AppDatabase getDatabase() {
        return database;
    }

    /**
     * The background music downloaded to the device.
     */
    public AudioStorage getAudioStorage() {
        return audioStorage;
    }

    // The effect packages on the device. Filters, beauty and makeup items, styles and stickers are
    // all effects in one store, reached by the names below; the internal store keeps the packages
    // unpacked to the internal effect folder.

    public EffectStorage getEffectStorage() {
        return effectStorage;
    }

    public EffectStorage getEffectDataStorage() {
        return effectStorage;
    }

    public EffectStorage getFilterStorage() {
        return effectStorage;
    }

    public EffectStorage getFilterCache() {
        return effectStorage;
    }

    public EffectStorage getMakeupStorage() {
        return effectStorage;
    }

    public EffectStorage getStyleStorage() {
        return effectStorage;
    }

    public EffectStorage getEffectManager() {
        return effectStorage;
    }

    public EffectStorage getEffects() {
        return effectStorage;
    }

    public EffectStorage getInternalEffectStorage() {
        return internalEffectStorage;
    }

    /**
     * True the first time it is asked after the app's version changed (or after install): the
     * stored beauty and effect choices then belong to another version's effects and are reset.
     */
    public synchronized boolean shouldClearCache() {
        int stored = appSettings.getInt(KEY_EFFECT_CACHE_VERSION, -1);
        if (stored == BuildConfig.VERSION_CODE) {
            return false;
        }
        appSettings.setInt(KEY_EFFECT_CACHE_VERSION, BuildConfig.VERSION_CODE);
        return true;
    }

    // The account, under the names callers reach it by.

    public Account getAccount() {
        return account;
    }

    public Account getUserStorage() {
        return account;
    }

    public Account getUserData() {
        return account;
    }

    public Account getUserContext() {
        return account;
    }

    public Account getAccountStorage() {
        return account;
    }

    public Account getStorageManager() {
        return account;
    }

    public Account getStorage() {
        return account;
    }

    public Account getExperimentConfig() {
        return account;
    }

    /**
     * True once someone is logged in; this build has no login.
     */
    public boolean hasAccount() {
        return account != null && account.isLoggedIn();
    }

    /**
     * When the account registered, in milliseconds; 0 without an account.
     */
    public long getRegisterTime() {
        return 0L;
    }

    /**
     * Whether moving an earlier version's user config into the account's store is to be skipped;
     * it never is.
     */
    public boolean skipUserDataTransfer() {
        return false;
    }

    /**
     * The files waiting to be deleted by the launch housekeeping; null until init has run.
     */
    public PendingRemoveStorage getPendingRemoveStorage() {
        return pendingRemoveStorage;
    }

    /**
     * Whether the main screen, coming back to the front, sends again the requests that failed
     * meanwhile (ResumeHandler); it does once the environment is set up.
     */
    public boolean shouldHandleResume() {
        return isReady();
    }

    /**
     * Whether this install came preloaded on the device: "1" preloaded, "0" installed by the user
     * (the default); the app's launch init switches the A/B framework on for either.
     */
    public String getPreloadFlag() {
        return appSettings.getString("preload_flag", "0");
    }

    /**
     * Whether the launch skips comparing the cached location with the current one; it never does.
     */
    public boolean shouldSkipLocationCheck() {
        return false;
    }

    /**
     * The account's settings store.
     */
    public SettingStore getUserConfig() {
        return account.getUserConfig();
    }

    // The app-wide settings store under the names callers read it by.

    public SettingStore getSystemSettings() {
        return appSettings;
    }

    public SettingStore getSysStorage() {
        return appSettings;
    }

    public SettingStore getSysSettings() {
        return appSettings;
    }

    public SettingStore getSysConfig() {
        return appSettings;
    }

    public SettingStore getSystemConfig() {
        return appSettings;
    }

    public SettingStore getConfigStorage() {
        return appSettings;
    }

    public SettingStore getPreferences() {
        return appSettings;
    }

    public SettingStore getEditor() {
        return appSettings;
    }

    public SettingStore getGlobalStorage() {
        return appSettings;
    }

    public SettingStore getAppSettings() {
        return appSettings;
    }

    public SettingStore getAppConfig() {
        return appSettings;
    }

    public SettingStore getCommonConfig() {
        return appSettings;
    }

    public SettingStore getServerSettings() {
        return appSettings;
    }

    public SettingStore getTextConfig() {
        return appSettings;
    }

    public SettingStore getSettings() {
        return appSettings;
    }

    // Request queues. Scenes run concurrently on the dispatch queue, which also owns the shared
    // HTTP client; the send queue runs its scenes one at a time through the dispatch queue.

    public synchronized SceneDispatchQueue getSceneQueue() {
        if (sceneQueue == null) {
            sceneQueue = new SceneDispatchQueue();
        }
        return sceneQueue;
    }

    public SceneDispatchQueue getHttpSceneManager() {
        return getSceneQueue();
    }

    public SceneDispatchQueue getSceneExecutor() {
        return getSceneQueue();
    }

    public SceneDispatchQueue getNetworkManager() {
        return getSceneQueue();
    }

    public synchronized SceneSendQueue getSendQueue() {
        if (sendQueue == null) {
            sendQueue = new SceneSendQueue();
        }
        return sendQueue;
    }

    public SceneSendQueue getQueuedSceneManager() {
        return getSendQueue();
    }

    public SceneSendQueue getHttpExecutor() {
        return getSendQueue();
    }

    /**
     * Sends requests whose results nobody waits for, keeping each until it has gone out.
     */
    public synchronized OfflineSceneSender getRequestSender() {
        if (requestSender == null) {
            requestSender = new OfflineSceneSender();
        }
        return requestSender;
    }

    // What the user sees: in-app toasts while the app is in front, system notifications otherwise.

    /**
     * True while one of the app's activities is started.
     */
    public boolean isAppForeground() {
        return startedActivities > 0;
    }

    /**
     * Whether a chat screen is open; this build has none.
     */
    public boolean isInChat() {
        return false;
    }

    /**
     * Whether a live screen is open; this build has none.
     */
    public boolean isInLive() {
        return false;
    }

    /**
     * listener hears each time the app comes to the front.
     */
    public void addAppStateListener(AppStateListener listener) {
        if (!appStateListeners.contains(listener)) {
            appStateListeners.add(listener);
        }
    }

    public void removeAppStateListener(AppStateListener listener) {
        appStateListeners.remove(listener);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * The queue of in-app toasts.
     */
    public synchronized InnerNotifyHelper getToaster() {
        if (toaster == null) {
            toaster = new InnerNotifyHelper();
        }
        return toaster;
    }

    private class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (startedActivities == 1) {
                for (AppStateListener listener : appStateListeners) {
                    listener.onForeground(aliveActivities);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            aliveActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            aliveActivities--;
        }
    }

    // What requests carry about the app and the device.

    /**
     * The session id the server hands out at login; this build has no login, so it is empty.
     */
    public String getSsid() {
        return "";
    }

    public int getPlatform() {
        return PLATFORM_ANDROID;
    }

    /**
     * The device's Android id; empty where the device gives none.
     */
    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * An id made on the first call after install and kept in the app-wide store.
     */
    public synchronized String getInstallId() {
        String id = appSettings.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            appSettings.setString(KEY_INSTALL_ID, id);
        }
        return id;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getLanguage() {
        return AppConfig.getPlatformName();
    }

    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
