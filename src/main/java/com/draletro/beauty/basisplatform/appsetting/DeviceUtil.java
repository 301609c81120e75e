package com.draletro.beauty.basisplatform.appsetting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.uimodule.preference.SwitchPreference;
import com.draletro.beauty.webjs.WebJSActivity;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.SettingStore;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;

/**
 * The presenter of the settings screen (despite its name): it binds itself to the screen it is
 * made with, keeps the switches' values in the app-wide settings store (the account's store for
 * the user-experience plan), measures and clears the cache folder and opens the pages the entries
 * lead to.
 */
public class DeviceUtil implements AppSettingsContract.Presenter {
    static final String TAG = "DeviceUtil";

    static final String KEY_WATERMARK = "sys_setting_watermark_click";
    static final String KEY_ACNE_SPOT = "sys_setting_acne_spot";
    static final String KEY_DELETE_MAKEUP = "sys.delete.makeup.flag";
    static final String KEY_MIRROR = "sys.mirror.switch.flag";
    static final String KEY_SHUTTER_SOUND = "sys_setting_shutter_sound";
    static final String KEY_CHAT_END_NOT_SHARE = "sys_setting_chat_end_not_share";
    /**
     * The account's user-experience plan flag (1 = joined).
     */
    static final int KEY_USER_EXPERIENCE = 20154;
    /**
     * The server's feedback page (set from the global config).
     */
    static final int KEY_FEEDBACK_URL = 21011;

    /**
     * From this size on the clear-cache entry shows its tip.
     */
    static final long CACHE_TIP_MB = 100;

    static final String SERVICE_PAGE_URL = "file:///android_asset/service_terms.html";

    private AppSettingsContract.View view;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public DeviceUtil(AppSettingsActivity activity) {
        view = activity;
        view.bindPresenter(this);
    }

    /**
     * Shows the cache tip once the screen has been built (start runs while it is built).
     */
    @Override
    public void start() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.updateCacheIndicator(getCacheSizeMb() >= CACHE_TIP_MB);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        view = null;
    }

    @Override
    public long getCacheSizeMb() {
        return sizeOf(new File(AppConstants.VOLATILE_CACHE_DIR)) / (1024 * 1024);
    }

    static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Empties the cache folder in the background, then blanks the size shown and the tip.
     */
    @Override
    public void clearCache() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.removeDir(AppConstants.VOLATILE_CACHE_DIR);
                StringUtils.mkdirs(AppConstants.VOLATILE_CACHE_DIR);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.resetCacheSummary();
                            view.updateCacheIndicator(false);
                        }
                    }
                });
            }
        }, "clear_cache", ThreadPriority.IO);
    }

    /**
     * This build keeps no blocked-number list.
     */
    @Override
    public void openBlackNumberSettings(Activity activity) {
        Logger.i(TAG, "no blocked number list in this build");
    }

    @Override
    public void openNotifySettings(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = appDetailsIntent(activity);
        }
        startSafely(activity, intent);
    }

    /**
     * The camera's permission is kept in the system's page of the app.
     */
    @Override
    public void openCameraSettings(Activity activity) {
        startSafely(activity, appDetailsIntent(activity));
    }

    @Override
    public void openFeedback(Activity activity) {
        String url = AppEnvironment.getInstance().getServerSettings().getString(KEY_FEEDBACK_URL, "");
        if (StringUtils.isEmpty(url)) {
            Logger.w(TAG, "no feedback url");
            return;
        }
        openWebPage(activity, url);
    }

    /**
     * Tells where pictures and videos are saved.
     */
    @Override
    public void openMediaSaveSettings(Activity activity) {
        if (view != null) {
            view.showMessageDialog(activity.getString(R.string.basis_platform_media_save_tips, FileUtils.getSaveDir(false)));
        }
    }

    /**
     * Access to the photo album is granted in the system's page of the app.
     */
    @Override
    public void openPhotoAlbumSettings(Activity activity) {
        startSafely(activity, appDetailsIntent(activity));
    }

    @Override
    public void openOpenSource(Activity activity) {
        activity.startActivity(new Intent(activity, OpenSourceActivity.class));
    }

    @Override
    public void openService(Activity activity) {
        openWebPage(activity, SERVICE_PAGE_URL);
    }

    /**
     * Opens the app's page in the installed app market; without a market the user is told so.
     */
    @Override
    public void openMarketScore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!startSafely(activity, intent) && view != null) {
            view.showMessageDialog(activity.getString(R.string.basis_platform_no_market_tips));
        }
    }

    @Override
    public void toggleShutterSound() {
        SettingStore settings = AppEnvironment.getInstance().getConfigStorage();
        settings.setInt(KEY_SHUTTER_SOUND, settings.getInt(KEY_SHUTTER_SOUND, 1) == 1 ? 0 : 1);
    }

    @Override
    public void setChatEndNotShare(boolean notShare) {
        AppEnvironment.getInstance().getConfigStorage().setInt(KEY_CHAT_END_NOT_SHARE, notShare ? 1 : 0);
    }

    /**
     * Kept as the text "true" or "false", as the settings screen and the result screens read it.
     */
    @Override
    public void setWatermark(boolean on) {
        AppEnvironment.getInstance().getConfigStorage().setString(KEY_WATERMARK, String.valueOf(on));
    }

    @Override
    public void setAcneSpot(boolean on) {
        AppEnvironment.getInstance().getConfigStorage().setString(KEY_ACNE_SPOT, String.valueOf(on));
    }

    @Override
    public void handleUserExperience(SwitchPreference preference, boolean on, Activity activity) {
        AppEnvironment.getInstance().getAccount().getUserConfig().setInt(KEY_USER_EXPERIENCE, on ? 1 : 0);
        preference.setChecked(on);
    }

    @Override
    public void setDeleteMakeup(boolean on) {
        AppEnvironment.getInstance().getConfigStorage().setInt(KEY_DELETE_MAKEUP, on ? 1 : 0);
    }

    @Override
    public void setMirror(boolean on) {
        AppEnvironment.getInstance().getConfigStorage().setInt(KEY_MIRROR, on ? 1 : 0);
    }

    private static void openWebPage(Activity activity, String url) {
        Intent intent = new Intent(activity, WebJSActivity.class);
        intent.putExtra(WebJSActivity.ARG_PAGE_URL, url);
        activity.startActivity(intent);
    }

    private static Intent appDetailsIntent(Activity activity) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
    }

    private static boolean startSafely(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "no activity for " + intent, e);
            return false;
        }
    }
}
