/*
 * Declares a frame cache's lifecycle, its output-size updates, a per-frame semaphore looked up by
 * index and timestamp, and frame invalidation.
 */
package com.lm.fucamera.cache;

import java.io.File;
import java.util.concurrent.Semaphore;

public interface FrameCache {
    
    void openCache();
    void closeCache();
    
    void flushCache();

    File getCacheFile();

    void onOutputSizeChanged(int width, int height);

    Semaphore acquireSemaphore(int frameIndex, long timestamp, boolean isOESSurface);

    void invalidAllFrame();

}
