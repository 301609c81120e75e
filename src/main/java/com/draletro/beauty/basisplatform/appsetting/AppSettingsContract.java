package com.draletro.beauty.basisplatform.appsetting;

import android.app.Activity;

import com.draletro.beauty.uimodule.preference.SwitchPreference;

/**
 * What the settings screen (View) and the object behind it (Presenter, see DeviceUtil) offer each
 * other: the screen shows the cache and messages, the presenter keeps the settings, clears the
 * cache and opens the pages the entries lead to.
 */
public interface AppSettingsContract {

    interface View {
        /**
         * The presenter, passed untyped; the view takes it as its Presenter.
         */
        void bindPresenter(Object presenter);

        void setPresenter(Presenter presenter);

        /**
         * The cache has been cleared: the size shown goes blank.
         */
        void resetCacheSummary();

        /**
         * Shows the clear-cache tip while betterNot (the cache has grown large enough that
         * keeping it is better not), hides it otherwise.
         */
        void updateCacheIndicator(boolean betterNot);

        void showMessageDialog(String msg);
    }

    interface Presenter {
        void start();

        void onDestroy();

        /**
         * Size of the app's cache folder in whole megabytes.
         */
        long getCacheSizeMb();

        void openBlackNumberSettings(Activity activity);

        void openNotifySettings(Activity activity);

        void openCameraSettings(Activity activity);

        void clearCache();

        void openFeedback(Activity activity);

        void openMediaSaveSettings(Activity activity);

        void openPhotoAlbumSettings(Activity activity);

        void openOpenSource(Activity activity);

        void openService(Activity activity);

        void openMarketScore(Activity activity);

        void toggleShutterSound();

        void setChatEndNotShare(boolean notShare);

        void setWatermark(boolean on);

        void setAcneSpot(boolean on);

        void handleUserExperience(SwitchPreference preference, boolean on, Activity activity);

        void setDeleteMakeup(boolean on);

        void setMirror(boolean on);
    }
}
