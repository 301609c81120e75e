package com.lemon.faceu.common.download;

import java.util.Map;

/**
 * A DownloadCallback that also receives the HTTP response code and the transfer's details
 * (duration, status, exception) when the server answered.
 */
public interface DetailedDownloadCallback extends DownloadCallback {

    void onSuccessWithInfo(String url, String path, int responseCode, Map<String, String> info);

    void onFailedWithInfo(String url, int responseCode, Map<String, String> info);
}
