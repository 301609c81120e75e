/*
 * Builds the app's settings screen from a preference XML resource and sends each tap or switch
 * change to a presenter. The presenter does the real work and calls back through the view methods
 * to update the cache entry or show a message. onCreate first turns string resources into
 * preference keys, then finds each preference by key, sets switch states from the app's config
 * storage and attaches one of three shared listeners. The presenter must be set through
 * bindPresenter or setPresenter before onCreate reads the cache size, and it is told to clean up
 * in onDestroy. The developer-mode entry starts hidden and is shown or hidden on every resume to
 * match the global developer flag.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.reddot.RedDotManager;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.basisplatform.log.LogSharerActivity;
import com.draletro.beauty.uimodule.preference.SwitchPreference;
import com.draletro.beauty.uimodule.preference.TextPreference;
import com.draletro.beauty.uimodule.preference.TipPreference;
import com.draletro.beauty.uimodule.statusbar.StatusBarCompat;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;

public class AppSettingsActivity extends PreferenceActivity implements AppSettingsContract.View {
    private static final String TAG = "AppSettingsActivity";

    /**
     * Preference keys, filled by loadKeys from string resources; they stay null until then, so
     * every findPreference lookup and listener comparison depends on loadKeys having run first.
     */
    private String addUserPlanKey;
    private String blackNumberKey;
    private String notifySetKey;
    private String cameraSetKey;
    private String clearCacheKey;
    private String aboutKey;
    private String openSourceKey;
    private String feedbackKey;
    private String developerModeKey;
    private String sendLogKey;
    private String shutterSoundKey;
    private String deleteMakeupKey;
    private String mirrorSwitchKey;
    private String chatEndNotShareKey;
    private String watermarkKey;

    private String mediaSaveKey;
    private String photoAlbumKey;
    private String serviceKey;
    private String acneSpotKey;

    private String marketScoreKey;

    private TextPreference clearCachePref;
    private TextPreference feedbackPref;
    private TextPreference developerModePref;
    private TextPreference sendLogPref;
    private SwitchPreference userExperiencePref;
    private SwitchPreference deleteMakeupPref;
    private SwitchPreference mirrorPref;
    private TextPreference aboutPref;
    private TextPreference openSourcePref;
    private SwitchPreference watermarkPref;
    private SwitchPreference acneSpotPref;
    private TextPreference storagePref;
    private TipPreference servicePref;
    private TextPreference marketScorePref;


    /**
     * Set through bindPresenter or setPresenter; onCreate dereferences it to read the cache size,
     * so it must be assigned before that point.
     */
    private AppSettingsContract.Presenter presenter;

    @Override
    public void bindPresenter(Object presenter) {
        // The untyped argument is cast straight to the contract's presenter type, so passing any
        // other object throws ClassCastException here.
        setPresenter((AppSettingsContract.Presenter) presenter);
    }

    /**
     * Starts the screen from the given activity with an empty extras bundle; no arguments are
     * passed to the settings page.
     */
    public static void launch(Activity activity) {
        final Intent intent = new Intent();
        intent.setClass(activity, AppSettingsActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of the preference and layout setup below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.app_setting_preference);

        setContentView(R.layout.setting_layout);

        StatusBarCompat.setStatusBarColor(this, R.color.status_bar_color);
        StatusBarCompat.setTranslucent(this, true);

        MaterialTilteBar titleBar = (MaterialTilteBar) findViewById(R.id.title_bar);
        titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            @RequiresApi(api = 5)
            public void onLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {
                // nothing to do
            }
        });

        // The presenter binds itself to this view when constructed
        new DeviceUtil(AppSettingsActivity.this);
        // Only the steps after this need the keys, so loadKeys runs here, just before the first
        // findPreference call.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        loadKeys();

        clearCachePref = (TextPreference) findPreference(clearCacheKey);
        clearCachePref.setOnPreferenceClickListener(preferenceClickListener);
        // The summary is the presenter's cache size followed by "M"; for example, a size of 12
        // shows as "12M".
        clearCachePref.setSummary(presenter.getCacheSizeMb() + "M");

        feedbackPref = (TextPreference) findPreference(feedbackKey);
        feedbackPref.setOnPreferenceClickListener(preferenceClickListener);

        developerModePref = (TextPreference) findPreference(developerModeKey);
        developerModePref.setOnPreferenceClickListener(commandClickListener);
        // The entry is removed right after it gets its listener; refreshDeveloperMode adds it back
        // on resume when developer mode is on, and developerModeShown starts false to match this
        // removed state.
        getPreferenceScreen().removePreference(developerModePref);

        sendLogPref = (TextPreference) findPreference(sendLogKey);
        sendLogPref.setOnPreferenceClickListener(preferenceClickListener);

        aboutPref = (TextPreference) findPreference(aboutKey);
        aboutPref.setOnPreferenceClickListener(preferenceClickListener);
        aboutPref.showInfo();
        aboutPref.setInfo(AppEnvironment.getInstance().getAppVersion());

        openSourcePref = (TextPreference) findPreference(openSourceKey);
        openSourcePref.setOnPreferenceClickListener(preferenceClickListener);

        servicePref = (TipPreference) findPreference(serviceKey);
        servicePref.setOnPreferenceClickListener(preferenceClickListener);

        // The watermark flag is stored as a string, and a missing key defaults to "true", so the
        // switch is on unless the stored value is something other than exactly "true".
        boolean isWaterMarkCheck = "true".equals(AppEnvironment.getInstance().getConfigStorage().getString("sys_setting_watermark_click", "true"));
        watermarkPref = (SwitchPreference) findPreference(watermarkKey);
        watermarkPref.setChecked(isWaterMarkCheck);
        watermarkPref.setOnSwitchChangeListener(switchChangeListener, watermarkKey);

        boolean isAcneSpotCheck = "true".equals(AppEnvironment.getInstance().getConfigStorage().getString("sys_setting_acne_spot", "true"));
        acneSpotPref = (SwitchPreference) findPreference(acneSpotKey);
        acneSpotPref.setChecked(isAcneSpotCheck);
        acneSpotPref.setOnSwitchChangeListener(switchChangeListener, acneSpotKey);

        // Both the media-save and the photo-album entries get the shared click listener; after the
        // second lookup the field refers to the photo-album entry.
        storagePref = (TextPreference) findPreference(mediaSaveKey);
        storagePref.setOnPreferenceClickListener(preferenceClickListener);
        storagePref = (TextPreference) findPreference(photoAlbumKey);
        storagePref.setOnPreferenceClickListener(preferenceClickListener);

        initDeleteMakeupPref();

        initMirrorPref();

        initUserExperiencePref();

        marketScorePref = (TextPreference) findPreference(marketScoreKey);
        marketScorePref.setOnPreferenceClickListener(preferenceClickListener);

        DisplayUtils.adaptScreen(this);
    }

    /**
     * Hides the delete-makeup switch when config key "sys.disable.delete.makeup" equals 1;
     * otherwise shows it, checked unless "sys.delete.makeup.flag" is stored as something other
     * than 1 (default 1).
     */
    private void initDeleteMakeupPref() {
        boolean isDeleteMakeupDisabled = AppEnvironment.getInstance().getConfigStorage().getInt("sys.disable.delete.makeup", 0) == 1;
        deleteMakeupPref = (SwitchPreference) findPreference(deleteMakeupKey);
        // If the preference screen is null, the else branch runs even when the entry is disabled,
        // so the switch is still set up.
        if (isDeleteMakeupDisabled && getPreferenceScreen() != null) {
            getPreferenceScreen().removePreference(deleteMakeupPref);
        } else {
            boolean isDeleteMakeup = AppEnvironment.getInstance().getConfigStorage().getInt("sys.delete.makeup.flag", 1) == 1;
            deleteMakeupPref.setOnSwitchChangeListener(switchChangeListener, deleteMakeupKey);
            deleteMakeupPref.setChecked(isDeleteMakeup);
            deleteMakeupPref.setSummary(R.string.str_delete_makeup_tips);
        }
    }

    /**
     * The mirror switch reads "sys.mirror.switch.flag" with a default of 1, so it shows as on
     * until a different value is stored.
     */
    private void initMirrorPref() {
        mirrorPref = (SwitchPreference) findPreference(mirrorSwitchKey);
        boolean isMirrorSwitch = AppEnvironment.getInstance().getConfigStorage().getInt("sys.mirror.switch.flag", 1) == 1;
        mirrorPref.setOnSwitchChangeListener(switchChangeListener, mirrorSwitchKey);
        mirrorPref.setChecked(isMirrorSwitch);
        mirrorPref.setSummary(R.string.str_mirror_switch_tips);
    }

    /**
     * Sets the user-experience switch from the account's user config (on only when that value
     * equals 1), then always removes it from the screen when one exists, so it is set up but not
     * shown.
     */
    private void initUserExperiencePref() {
        AppEnvironment.getInstance().getConfigStorage().getInt("sys_chat_setting_user_experience_point", 1);

        userExperiencePref = (SwitchPreference) findPreference(addUserPlanKey);
        boolean isOpen = AppEnvironment.getInstance().getAccount().getUserConfig().getInt(20154, 0) == 1;
        userExperiencePref.setChecked(isOpen);
        AppEnvironment.getInstance().getAccount().getUserConfig().getInt(20155, 1);
        userExperiencePref.setOnSwitchChangeListener(switchChangeListener, addUserPlanKey);
        if (getPreferenceScreen() != null) {
            getPreferenceScreen().removePreference(userExperiencePref);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshDeveloperMode();
    }

    private boolean developerModeShown = false;

    /**
     * Only changes the screen when the global developer flag differs from developerModeShown, so
     * the entry is never added twice or removed when absent.
     */
    private void refreshDeveloperMode() {
        final AppEnvironment appEnvironment = AppEnvironment.getInstance();
        final boolean isDevelopingMode = appEnvironment.isDeveloperMode();
        final PreferenceScreen preferenceScreen = getPreferenceScreen();

        if (developerModeShown) {
            if (!isDevelopingMode) {
                preferenceScreen.removePreference(developerModePref);
                developerModeShown = false;
            }
        } else {
            if (isDevelopingMode) {
                developerModeShown = true;
                preferenceScreen.addPreference(developerModePref);
            }
        }
    }

    /**
     * Each key is the string resource that matches a preference key in the settings XML; the
     * lookups and listener comparisons match on these values.
     */
    private void loadKeys() {
        addUserPlanKey = getString(R.string.basis_platform_str_add_user_plan_key);
        blackNumberKey = getString(R.string.basis_platform_black_number_key);
        notifySetKey = getString(R.string.basis_platform_notify_set_key);
        cameraSetKey = getString(R.string.basis_platform_camera_set_key);
        clearCacheKey = getString(R.string.basis_platform_clear_cache_key);
        aboutKey = getString(R.string.basis_platform_about_key);
        openSourceKey = getString(R.string.basis_platform_open_source_key);
        feedbackKey = getString(R.string.basis_platform_feedback_key);
        developerModeKey = getString(R.string.basis_platform_developer_mode_key);
        sendLogKey = getString(R.string.basis_platform_send_log_key);
        shutterSoundKey = getString(R.string.basis_platform_camera_shutter_sound_key);
        chatEndNotShareKey = getString(R.string.chat_end_not_share);
        watermarkKey = getString(R.string.basis_platform_water_mark_key);
        acneSpotKey = getString(R.string.basis_platform_acne_spot_key);

        mediaSaveKey = getString(R.string.basis_platform_media_save_key);
        photoAlbumKey = getString(R.string.basis_platform_photo_album_key);
        serviceKey = getString(R.string.basis_platform_service_key);

        marketScoreKey = getString(R.string.basis_platform_market_score_key);

        deleteMakeupKey = getString(R.string.basis_platform_delete_makeup_key);
        mirrorSwitchKey = getString(R.string.basis_platform_mirror_switch_key);
    }

    /**
     * Used only by the developer-mode entry; it opens the command screen through an implicit
     * action intent in a new task.
     */
    private Preference.OnPreferenceClickListener commandClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.gorgeous.lite.activity.command");
            startActivity(intent);
            return true;
        }
    };


    /**
     * Dispatches on the tapped preference's key. Branches that return true mark the click as
     * handled; the media-save, album, open-source, service and market-score branches call the
     * presenter but still fall through and return false.
     */
    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (TextUtils.equals(preference.getKey(), blackNumberKey)) {
                presenter.openBlackNumberSettings(AppSettingsActivity.this);
                return true;
            } else if (TextUtils.equals(preference.getKey(), notifySetKey)) {
                presenter.openNotifySettings(AppSettingsActivity.this);
                return true;
            } else if (TextUtils.equals(preference.getKey(), cameraSetKey)) {
                presenter.openCameraSettings(AppSettingsActivity.this);
                // Opening camera settings also clears the camera-settings red dot, so the badge
                // disappears after the first visit.
                RedDotManager.getInstance().setRedDot("KEY_CAMERA_SETTING", false);
                return true;
            } else if (TextUtils.equals(preference.getKey(), clearCacheKey)) {
                presenter.clearCache();
                return true;
            } else if (TextUtils.equals(preference.getKey(), feedbackKey)) {
                presenter.openFeedback(AppSettingsActivity.this);
                return true;
            } else if (TextUtils.equals(preference.getKey(), sendLogKey)) {
                LogSharerActivity.launch(AppSettingsActivity.this);
                return true;
            } else if (TextUtils.equals(preference.getKey(), aboutKey)) {
                handleDeveloperTap();
                return true;
            } else if (TextUtils.equals(preference.getKey(), getString(R.string.chat_end_not_share))) {
                return false;
            } else if (TextUtils.equals(preference.getKey(), mediaSaveKey)) {
                presenter.openMediaSaveSettings(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), photoAlbumKey)) {
                presenter.openPhotoAlbumSettings(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), openSourceKey)) {
                presenter.openOpenSource(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), serviceKey)) {
                presenter.openService(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), marketScoreKey)) {
                presenter.openMarketScore(AppSettingsActivity.this);
            }

            return false;
        }
    };


    /**
     * Counts taps on the about entry; it is never reset while the activity lives.
     */
    private int developerTapCount = 0;

    // Opens the command page once the about entry has been tapped more than five times
    private void handleDeveloperTap() {
        // Trace: taps one to five move the count from 0 to 5 and return; on the sixth tap the
        // count is 5, which is above 4, so the command screen opens, and it opens again on every
        // later tap.
        if (developerTapCount <= 4) {
            ++developerTapCount;
            return;
        }

        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.gorgeous.lite.activity.command");
        startActivity(intent);

    }


    /* Shared Preference State Listener */

    private SwitchPreference.OnSwitchChangeListener switchChangeListener = new SwitchPreference.OnSwitchChangeListener() {
        @Override
        public void onSwitchChanged(View switchBtn, boolean isSwitchOn) {
            // The key is read from the switch view's tag; a tag that matches no loaded key does
            // nothing, and a null tag throws NullPointerException at toString.
            String key = switchBtn.getTag().toString();
            if (TextUtils.equals(key, shutterSoundKey)) {
                // The shutter-sound branch ignores isSwitchOn and asks the presenter to toggle, so
                // it relies on the presenter's own state.
                presenter.toggleShutterSound();
            } else if (TextUtils.equals(chatEndNotShareKey, key)) {
                presenter.setChatEndNotShare(isSwitchOn);
            } else if (TextUtils.equals(key, watermarkKey)) {
                presenter.setWatermark(isSwitchOn);
            } else if (TextUtils.equals(key, acneSpotKey)) {
                presenter.setAcneSpot(isSwitchOn);
            } else if (TextUtils.equals(key, addUserPlanKey)) {
                // Before the presenter handles the change, the stored user-experience point is set
                // to 0.
                AppEnvironment.getInstance().getConfigStorage().setInt("sys_chat_setting_user_experience_point", 0);
                presenter.handleUserExperience(userExperiencePref, isSwitchOn, AppSettingsActivity.this);
            } else if (TextUtils.equals(key, deleteMakeupKey)) {
                presenter.setDeleteMakeup(isSwitchOn);
            } else if (TextUtils.equals(key, mirrorSwitchKey)) {
                presenter.setMirror(isSwitchOn);
            }
        }
    };

    @Override
    public void setPresenter(AppSettingsContract.Presenter presenter) {
        this.presenter = presenter;
        // start runs as soon as the presenter is attached, so the presenter must be ready to work
        // before onCreate has looked up any preference.
        this.presenter.start();
    }

    @Override
    public void resetCacheSummary() {
        // Guarded because the presenter may call this before onCreate has looked up the cache
        // preference.
        if(clearCachePref != null) {
            clearCachePref.setSummary("");
        }
    }

    @Override
    public void updateCacheIndicator(boolean betterNot) {
        if (betterNot) {
            clearCachePref.showTip();
        } else {
            clearCachePref.hideTip();
        }
    }

    @Override
    public void showMessageDialog(final String msg) {
        // Posts to the UI thread so the presenter can call this from a background thread; the
        // dialog has no cancel button and only the OK button dismisses it.
        runOnUiThread(new Runnable() {
            public void run() {
                ConfirmDialog confirmDialog = new ConfirmDialog(AppSettingsActivity.this);
                confirmDialog.setOkListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDialog.setContentText(msg);
                confirmDialog.setCancelVisibility(View.GONE);
                confirmDialog.setOkText(getString(R.string.str_ok));
                confirmDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is released after the activity's own teardown; it must have been set, or
        // this throws NullPointerException.
        this.presenter.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        // Must follow super.finish to take effect: no enter animation for the screen below, and
        // this screen slides out toward the bottom.
        overridePendingTransition(0, R.anim.activity_anim_bottom_out);
    }
}
