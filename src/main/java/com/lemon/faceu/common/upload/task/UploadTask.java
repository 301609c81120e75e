package com.lemon.faceu.common.upload.task;

import okhttp3.Call;

/**
 * Handle of one running upload, so its owner can cancel it. A cancelled upload reports no
 * outcome.
 */
public class UploadTask {

    private Call call;
    private volatile boolean cancelled;

    public synchronized void attach(Call call) {
        this.call = call;
        if (cancelled) {
            call.cancel();
        }
    }

    public synchronized void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
