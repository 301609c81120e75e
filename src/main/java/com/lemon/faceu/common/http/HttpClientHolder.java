package com.lemon.faceu.common.http;

/**
 * Holds the app's shared HTTP client, the one SceneDispatchQueue builds and publishes as it
 * starts, so other network code can run on the same client and thread pool.
 */
public class HttpClientHolder {

    private static volatile k.z httpClient;

    public static void setHttpClient(k.z client) {
        httpClient = client;
    }
}
