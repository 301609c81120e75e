package com.draletro.beauty.posture;

/**
 * Result of loading the pose library.
 */
public interface PostureCallback {

    void onSuccess(Posture posture);

    void onFailure(int errorCode);
}
