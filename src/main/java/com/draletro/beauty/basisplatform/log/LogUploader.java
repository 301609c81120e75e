package com.draletro.beauty.basisplatform.log;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.SceneRecord;
import com.lemon.faceu.common.storage.SceneStorage;
import com.lemon.faceu.common.storage.TempFiles;
import com.lemon.faceu.common.upload.core.UploadListener;
import com.lemon.faceu.common.upload.core.UploadManager;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.msgpack.MessagePack;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Sends the app's log files to the object store for a feedback request: the request is queued in
 * the account's scene storage as a msgpack LogEntry, and the uploader packs the log folder into
 * one zip and uploads it under the key and token the feedback page handed out. The queued entry
 * is removed once the upload succeeded and kept otherwise.
 */
public class LogUploader {

    private static final String TAG = "LogUploader";

    /**
     * One queued log upload. The Index values fix the field order of stored entries.
     */
    @Message
    public static class LogEntry {
        @Index(0)
        public long timestamp;
        @Index(1)
        public String logFileKey;
        @Index(2)
        public String qiniuToken;
        @Index(3)
        public String platform;
        /** yyyyMMdd of the request. */
        @Index(4)
        public String day;
        /** "1": the logs go up as one zip. */
        @Index(5)
        public String compressFlag;
    }

    /**
     * Reads the queued entry and uploads on an IO thread.
     */
    public void startUpload(final long reqId) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                upload(reqId);
            }
        }, "upload_log", ThreadPriority.IO);
    }

    void upload(final long reqId) {
        final SceneStorage storage = AppEnvironment.getInstance().getAccount().getSceneStorage();
        SceneRecord record = storage.getScene(reqId);
        if (record == null) {
            Logger.e(TAG, "no queued log upload %d", reqId);
            return;
        }
        LogEntry entry;
        try {
            entry = new MessagePack().read(record.getData(), LogEntry.class);
        } catch (IOException e) {
            Logger.e(TAG, "read entry failed, " + e.getMessage());
            storage.deleteScene(reqId);
            return;
        }
        File file = "1".equals(entry.compressFlag) ? zipLogs() : newestLog();
        if (file == null) {
            Logger.e(TAG, "no log files in " + AppConstants.LOG_DIR);
            return;
        }
        UploadManager.getInstance().upload(0, file.getPath(), entry.logFileKey, entry.qiniuToken, null,
                new UploadListener() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.i(TAG, "log uploaded, request %d", reqId);
                        storage.deleteScene(reqId);
                    }

                    @Override
                    public void onTokenExpired(String response) {
                        Logger.e(TAG, "token expired, request %d", reqId);
                    }

                    @Override
                    public void onFailure(String response) {
                        Logger.e(TAG, "log upload failed, request %d", reqId);
                    }
                }, null);
    }

    private static File[] logFiles() {
        File[] files = new File(AppConstants.LOG_DIR).listFiles();
        return files == null || files.length == 0 ? null : files;
    }

    private static File newestLog() {
        File[] files = logFiles();
        if (files == null) {
            return null;
        }
        File newest = null;
        for (File file : files) {
            if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }

    private static File zipLogs() {
        File[] files = logFiles();
        if (files == null) {
            return null;
        }
        File zip = new File(TempFiles.getTempPath("upload_log", "zip"));
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            Logger.e(TAG, "zip logs failed, " + e.getMessage());
            return null;
        }
        return zip;
    }
}
