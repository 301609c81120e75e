/*
 * Holds the current splash ad and decides whether it may be shown, saving the ad, today's date
 * string and the day's show count in PrefsStore. SplashManager sets the ad from each successful
 * request. hasSplashAds checks the time window, the daily count, a 10-minute gap and the cached
 * image, and starts a background download when the image is missing. acquireLocalUrl records each
 * showing, and checkDate resets the count when the date string changes.
 */
package com.draletro.beauty.advertisement.splash;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.draletro.beauty.storage.KeyValueStore;
import com.draletro.beauty.storage.PrefsStore;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * 需要满足以下条件：
 * 1. 文件存在
 * 2. 在广告有效期内
 * 3. 每日展示次数未超限额
 * 4. 距上次展示超过间隔时间
 */
class SplashImpl implements SplashAd {
    /**
     * Minimum gap between showings: 600000 ms, i.e. 10 minutes.
     */
    public static final int SPLASH_INTERVAL_MS = 10 * 60 * 1000;
    private PrefsStore prefs;
    private static final String KEY_DATE = "key_date";
    private static final String KEY_COUNT = "key_count";
    private static final String KEY_SPLASH_META = "key_splash_meta";
    public static final String STR_EMPTY = "";


    /**
     * volatile because it can be replaced from a TaskExecutor IO thread and read on the UI thread.
     */
    private volatile SplashMeta splashMeta;
    private int count;
    private String currentDate;
    /**
     * Held in memory only, so after a restart it is 0 and the 10-minute gap passes at once.
     */
    private long lastTime;

    public SplashImpl() {
        prefs = KeyValueStore.getPrefs();
        currentDate = prefs.getString(KEY_DATE);
        count = prefs.getInt(KEY_COUNT);

        // This local today string shadows the field, which still holds the stored date for the
        // comparison below.
        String currentDate = currentDateString();
        String strSplashMeta = prefs.getString(KEY_SPLASH_META);
        if (strSplashMeta != null && !strSplashMeta.isEmpty()) {
            try {
                splashMeta = new Gson().fromJson(strSplashMeta, SplashMeta.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A stored date other than today, e.g. yesterday's, resets the count to 0 and saves it.
        if (!currentDate.equals(this.currentDate)) {
            this.currentDate = currentDate;
            count = 0;
            saveDate();
            saveCount();
        }
        SplashLog.info("SplashImpl init splashMeta : " + splashMeta + " strSplashMeta : " + strSplashMeta);
        this.currentDate = currentDate;

    }

    @Override
    public boolean hasSplashAds() {
        SplashLog.info("hasSplashAds splashMeta : " + this);
        if (splashMeta == null) {
            return false;
        }

        checkDate();
        long curTimeSec = System.currentTimeMillis() / 1000;
        // Start and end are compared in seconds; outside [start, end] the ad is not shown.
        if (curTimeSec > splashMeta.getEndTime() || curTimeSec < splashMeta.getStartTime()) {
            return false;
        }
        // Example: with getCount() 3 and count 3, the ad is blocked until the date string changes.
        if (this.count >= splashMeta.getCount()) {
            return false;
        }
        if (System.currentTimeMillis() - lastTime < SPLASH_INTERVAL_MS) {
            return false;
        }
        // A missing image starts a download and returns false; a later call can succeed once the
        // file appears.
        if (!localFileExists(splashMeta.getLocalUrl())) {
            downloadSplashImage(splashMeta.getLocalUrl());
            return false;
        }
        return true;
    }

    private void checkDate() {
        String currentDate = currentDateString();
        if (!currentDate.equals(this.currentDate)) {
            this.currentDate = currentDate;
            this.count = 0;
            saveDate();
            saveCount();
        }
    }

    @Override
    public String acquireLocalUrl() {
        if (this.splashMeta != null) {
            checkDate();
            // Counts this showing and starts the 10-minute gap, so the next hasSplashAds returns
            // false.
            this.count++;
            this.lastTime = System.currentTimeMillis();
            saveCount();
            return splashMeta.getLocalUrl();
        }
        return null;
    }

    @Override
    public int getBurnTime() {
        if (splashMeta == null) {
            return 0;
        }
        return splashMeta.getBurnTime();
    }



    @Override
    public int getPlayType() {
        if (splashMeta == null) {
            return 0;
        }
        return splashMeta.getPlayType();
    }

    @Override
    public String getPlayUrl() {
        if (splashMeta == null) {
            return null;
        }
        return splashMeta.getPlayUrl();
    }

    @Override
    public String getName() {
        if (splashMeta == null) {
            return null;
        }
        return splashMeta.getName();
    }


    void setSplashMeta(@NonNull SplashMeta splashMeta) {
        // A null ad clears the ad, the count and the stored date and saves all three; with the
        // empty date, the next checkDate resets the count again.
        if (splashMeta == null) {
            this.splashMeta = null;
            this.count = 0;
            this.currentDate = STR_EMPTY;
            saveSplashMeta();
            saveCount();
            saveDate();
            return;
        }
        // equals ignores localUrl, so a freshly parsed copy of the same ad keeps the current count
        // and cached file.
        if (!splashMeta.equals(this.splashMeta)) {
            SplashLog.info("replace -- splashMeta : " + splashMeta);
            if (this.splashMeta != null) {
                // remove cache
                FileUtils.deleteFile(this.splashMeta.getLocalUrl());
            }
            this.splashMeta = splashMeta;
            this.count = 0;
            // The file name is the splash URL's hashCode, so the same URL always maps to the same
            // path.
            String localUrl = AppConstants.ADS_DIR + File.separator + splashMeta.getSplashUrl().hashCode();
            if (localUrl.equals(null)) {
                localUrl += '1';
            }
            splashMeta.setLocalUrl(localUrl);
            downloadSplashImage(localUrl);
            saveCount();
            saveSplashMeta();
        }
    }

    private void downloadSplashImage(final String localUrl) {
        SplashLog.info("request -- localUrl");
        // The URL is read on the calling thread; the download runs on the IO pool and its result
        // is not checked here.
        final String splashUrl = splashMeta.getSplashUrl();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new SplashDownloader().downloadFile(splashUrl, localUrl);
            }
        }, "download_splash_picture", ThreadPriority.IO);
    }


    private String currentDateString() {
        // A locale-formatted date, used only for equality with the stored string.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
    }

    public void saveSplashMeta() {
        String value;
        if (splashMeta == null) {
            value = STR_EMPTY;
        } else {
            // Gson serializes fields, so localUrl is stored too and survives restarts.
            value = new Gson().toJson(splashMeta);

        }
        prefs.write(KEY_SPLASH_META, value);
        SplashLog.info("saveSplashMeta -- value : " + value);

    }

    public void saveCount() {
        prefs.putInt(KEY_COUNT, count);
    }

    public void saveDate() {
        prefs.write(KEY_DATE, currentDate);
    }


    private boolean localFileExists(@NonNull String localPath) {
        return new File(localPath).exists();
    }


    @Override
    public String toString() {
        return "SplashImpl{" +
                "splashMeta=" + splashMeta +
                ", count=" + count +
                ", currentDate='" + currentDate + '\'' +
                ", prefs=" + prefs +
                '}';
    }
}
