package com.lemon.faceu.common.upload.core;

/**
 * Outcome of one file upload to the object store. Each gets the store's reply text; exactly one of
 * them is called per upload, on the upload thread.
 */
public interface UploadListener {

    void onSuccess(String response);

    /** The store refused the upload token; a new token has to be requested. */
    void onTokenExpired(String response);

    void onFailure(String response);
}
