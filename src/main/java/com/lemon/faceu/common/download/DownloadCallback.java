package com.lemon.faceu.common.download;

/**
 * The outcome of one download: progress as a fraction of the expected length, then success with
 * the path (or cache key) the data went to, or failure.
 */
public interface DownloadCallback {

    void onSuccess(String url, String path);

    void onFailed(String url);

    void onProgress(float progress);
}
