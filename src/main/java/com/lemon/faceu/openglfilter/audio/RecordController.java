/*
 * Start and stop control for a recording, reporting the output path or failure through Callback.
 */
package com.lemon.faceu.openglfilter.audio;

public interface RecordController {

    void start();

    void stop();

    void setCallback(Callback callback);

    interface Callback{
        void onSuccess(String path);
        void onFailed();
    }
}
