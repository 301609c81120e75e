/*
 * Cleans up app storage in one pass: image message files and their records, queued file removals,
 * log files older than five days, and effect folders on the first run while app setting 13 is
 * still 0. start() drives the sequence and only runs when external storage is mounted; each helper
 * reads its inputs from AppEnvironment storage. Two throttles apply: a static in-memory timestamp
 * limits image cleanup within a process, and a persisted timestamp limits log cleanup to once per
 * day across launches. start() also applies the stored ad setting and purges stories.
 */
package com.draletro.beauty.data;

import android.os.Environment;
import android.support.annotation.WorkerThread;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.message.ImageMessage;
import com.lemon.faceu.common.message.MessageUtils;
import com.lemon.faceu.common.storage.EffectData;
import com.lemon.faceu.common.storage.PendingRemoveFile;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.advertisement.AdManager;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Background Task
 */
public class BackgroundTask {


    private static final String TAG = "BackgroundTask";
    /**
     * Shared by every instance in the process and never persisted, so image cleanup runs on the
     * first pass after each process start; 0 lets that first comparison pass.
     */
    static long lastClearTime = 0L;

    /**
     * Does blocking file and database work; InitializeService runs it on an IO task queued each
     * time the app is paused.
     */
    @WorkerThread
    public void start() {

        // Without mounted external storage none of the cleanup runs, including the settings-driven
        // steps below.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logger.i(TAG, "sdcard is not mount");
            return;
        }

        deleteOldImages();

        clearPendingFiles();

        // User setting 20020 holds the time of the last log purge; the default 0 makes the gap
        // exceed one day (86,400,000 ms) on the first run.
        long lastDelLogTime = AppEnvironment.getInstance().getUserStorage().getSettings().getLong(20020, 0L);
        if ((System.currentTimeMillis() - lastDelLogTime) > (1000 * 60 * 60 * 24)) {
            // The timestamp is written before deleting, so a purge that fails partway still waits
            // another day.
            AppEnvironment.getInstance().getUserStorage().getSettings().setLong(20020, System.currentTimeMillis());
            deleteOldLogs();
        }

        // App setting 13 stays 0 until the stale-resource purge has run once; it is then set to 1
        // and flushed at once, so later passes skip the purge.
        int isFirstLaunchClear = AppEnvironment.getInstance().getAppSettings().getInt(13, 0);
        if (0 == isFirstLaunchClear) {
            Logger.d(TAG, "first launch clear!");
            deleteStaleResources();
            AppEnvironment.getInstance().getAppSettings().setInt(13, 1);
            AppEnvironment.getInstance().getAppSettings().flush();
        }
        // Runs on every pass, regardless of the flags above.
        FileUtils.removeDir(AppConstants.VOLATILE_CACHE_DEPRECATED_DIR);

        // Only the value 1 selects applyEnabled; the default 0 or any other value selects
        // applyDisabled.
        int isStoryAdReplaced = AppEnvironment.getInstance().getUserStorage().getSettings().getInt(20085, 0);
        if (isStoryAdReplaced == 1) {
            AdManager.getInstance().applyEnabled();
        } else {
            AdManager.getInstance().applyDisabled();
        }


        Logger.i(TAG, "delete story count: " + AppEnvironment.getInstance().getUserStorage().getStoryStorage().deleteStories());
    }

    /**
     * Deletes log files in LOG_DIR that are more than five days old, judged by the date in the
     * file name rather than the file's timestamp. listFiles returns null when the directory is
     * missing or unreadable, which ends the method.
     */
    void deleteOldLogs() {
        File dir = new File(AppConstants.LOG_DIR);
        File[] fileList = dir.listFiles();
        if (null == fileList) {
            return;
        }
        for (File file : fileList) {
            String fileName = file.getName();
            // Both .flog and .xlog names are parsed with the Fu_ prefix layout; a name whose date
            // can't be read gives null and is skipped, not deleted.
            if ((fileName.startsWith("Fu") && fileName.endsWith(".flog"))
                    || fileName.endsWith(".xlog")) {
                Date date = parseLogDate("Fu", fileName);
                if (null == date) {
                    continue;
                }
                // 1000*60*60*24*5 = 432,000,000 ms, which is five days and still fits in an int.
                if (System.currentTimeMillis() - date.getTime() > 1000 * 60 * 60 * 24 * 5) {
                    Logger.d(TAG, "delete log file %s, result: %b", fileName, file.delete());
                }
            }
        }
    }

    /**
     * Parses the eight characters after appName + "_" as yyyyMMdd; returns null on
     * ParseException or when the name is too short to hold a date.
     */
    private static Date parseLogDate(String appName, String fileName) {
        Date date = null;
        DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
            String prefix = appName + "_";
            // With the prefix "Fu_" (3 chars), a name needs at least 11 chars; the date is then
            // read from substring(3, 11).
            if (fileName.length() < prefix.length() + "yyyyMMdd".length()) {
                return null;
            }
            date = df.parse(fileName.substring(prefix.length(), prefix.length() + "yyyyMMdd".length()));
        } catch (ParseException e) {
            Logger.e(TAG, "can't parse crash file name, " + e.getMessage());
        }
        return date;
    }


    /**
     * Deletes the files of stored image messages and drops their records. It returns early unless
     * more than 86,400,000 units of DisplayUtils.getCurrentTime have passed since the last run in
     * this process.
     */
    void deleteOldImages() {
        long nowTime = DisplayUtils.getCurrentTime();
        Logger.d(TAG, "go background callback, delimg, " +
                        "mLastTime:%d, mNowTime:%d", lastClearTime,
                nowTime);
        if (nowTime - lastClearTime <= 86400000) {

            return;
        }

        // Set before the work starts, so a later call within the interval returns early even if
        // this pass throws.
        lastClearTime = nowTime;

        List<ImageMessage> messageList = AppEnvironment.getInstance().getUserStorage().getImageMessageStorage().getImageMessages();

        int delCount = 0;
        for (int i = 0; i < messageList.size(); i++) {
            Logger.d(TAG, "delimg, imglocalid:%d, filepath:%s", messageList
                    .get(i).getLocalId(), messageList.get(i).getFilePath());
            File file = new File(messageList.get(i).getFilePath());
            // A regular file deleted here counts toward delCount; customer messages keep their
            // record and skip the check below via continue.
            if (file.isFile() && file.delete()) {
                if (MessageUtils.isCustomerMessage(messageList.get(i))) {
                    Logger.d(TAG, "img msg is customer msg ,have no use for delete");
                    continue;
                } else {
                    AppEnvironment.getInstance().getUserStorage().getImageMessageStorage().deleteMessage(messageList.get(i).getLocalId());
                    delCount++;
                }
            }
            // This also catches records whose file was already gone before this pass; those
            // non-customer records are removed but not counted.
            if (!file.exists()) {
                if (MessageUtils.isCustomerMessage(messageList.get(i))) {
                    Logger.d(TAG, "img msg is customer msg ,have no use for delete");
                } else {
                    AppEnvironment.getInstance().getUserStorage().getImageMessageStorage().deleteMessage(messageList.get(i).getLocalId());
                }
            }
        }

        Logger.d(TAG, "delimg, finish, count:%d", delCount);

    }

    /**
     * For each effect whose download status is 0, removes the folder EFFECT_DIR/<id>_<version>
     * (for example, id 7 and version 3 give EFFECT_DIR/7_3); effects with any other status are
     * left alone.
     */
    void deleteStaleResources() {
        List<EffectData> resList = AppEnvironment.getInstance().getEffectStorage().getAllEffects();
        for (EffectData res : resList) {
            if (res.getDownloadStatus() != 0) {
                continue;
            }

            FileUtils.removeDir(AppConstants.EFFECT_DIR + "/"
                    + res.getId() + "_" + res.getVersion());
        }
    }

    /**
     * Deletes the main and extra file of each queued entry, then removes all those entries from
     * pending storage in one call. It returns if the pending storage is null, and an empty list
     * does nothing.
     */
    void clearPendingFiles() {
        if (null == AppEnvironment.getInstance().getPendingRemoveStorage()) {
            return;
        }

        List<PendingRemoveFile> rmFileList = AppEnvironment.getInstance().getPendingRemoveStorage().getPendingFiles();
        if (rmFileList.size() > 0) {
            for (PendingRemoveFile rmFile : rmFileList) {
                FileUtils.deleteFile(rmFile.getFilePath());
                FileUtils.deleteFile(rmFile.getExtraFilePath());
            }

            AppEnvironment.getInstance().getPendingRemoveStorage().removePendingFiles(rmFileList);
        }
    }

}
