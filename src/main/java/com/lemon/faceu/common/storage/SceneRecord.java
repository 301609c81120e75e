package com.lemon.faceu.common.storage;

/**
 * One stored request (scene): its kind, its serialized data, whether it is in flight (status 1)
 * and how often sending it has failed.
 */
public class SceneRecord {
    long id;
    int type;
    byte[] data;
    int status;
    int retryCount;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
