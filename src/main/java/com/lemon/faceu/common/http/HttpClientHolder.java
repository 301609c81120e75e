package com.lemon.faceu.common.http;

import com.lemon.faceu.common.download.DownloadCallback;
import com.lemon.faceu.common.download.Downloader;
import com.lemon.faceu.common.download.SimpleDownloader;
import com.lemon.faceu.sdk.cache.FileCache;

/**
 * Holds the app's shared HTTP client, the one SceneDispatchQueue builds and publishes as it
 * starts, so other network code can run on the same client and thread pool; and the app's one
 * downloader, through which files and cache entries are fetched.
 */
public class HttpClientHolder {

    private static volatile okhttp3.OkHttpClient httpClient;

    private static volatile HttpClientHolder instance;

    private final Downloader downloader = new SimpleDownloader();

    public static void setHttpClient(okhttp3.OkHttpClient client) {
        httpClient = client;
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Downloads url into the file at path.
     */
    public void download(String url, String path, DownloadCallback callback) {
        downloader.downloadToFile(url, path, callback);
    }

    /**
     * Downloads url, expected to be about expectedSize bytes, into cache under the url's cache key
     * (FileUtils.toCacheKey).
     */
    public void download(String url, int expectedSize, FileCache cache, DownloadCallback callback) {
        downloader.downloadToCacheWithSize(url, expectedSize, cache, callback);
    }

    public void cancel(String url, DownloadCallback callback) {
        downloader.cancel(url, callback);
    }
}
