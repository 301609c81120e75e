package com.lemon.net.http.exception;

/**
 * The server answered, with an HTTP status that is not a success.
 */
public class HttpResponseException extends HttpException {

    private final int code;

    public HttpResponseException(String url, int code) {
        super(url, "HTTP " + code, null);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
