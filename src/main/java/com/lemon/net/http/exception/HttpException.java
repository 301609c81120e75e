package com.lemon.net.http.exception;

import java.io.IOException;

/**
 * A request to a URL that did not succeed.
 */
public class HttpException extends IOException {

    private final String url;

    public HttpException(String url, String message, Throwable cause) {
        super(message, cause);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
