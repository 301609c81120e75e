package com.lemon.faceu.common.download;

import com.lemon.faceu.sdk.cache.FileCache;

/**
 * Downloads urls into a file or a cache entry, reporting progress and the outcome to a callback.
 * A url requested by several callbacks is fetched once. expectedSize is the size the caller
 * expects, -1 when unknown.
 */
public interface Downloader {

    void downloadToFile(String url, String fileName, DownloadCallback callback);

    void downloadToFileWithSize(String url, int expectedSize, String fileName, DownloadCallback callback);

    void downloadToCache(String url, FileCache cache, DownloadCallback callback);

    void downloadToCacheWithSize(String url, int expectedSize, FileCache cache, DownloadCallback callback);

    /**
     * Drops callback's request for url; the transfer stops once no callback waits for it.
     */
    void cancel(String url, DownloadCallback callback);

    void cancelAll();
}
