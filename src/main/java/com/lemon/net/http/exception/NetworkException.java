package com.lemon.net.http.exception;

/**
 * The request got no answer: no network, refused connection, timeout.
 */
public class NetworkException extends HttpException {

    public NetworkException(String url, Throwable cause) {
        super(url, cause == null ? null : cause.getMessage(), cause);
    }
}
