/*
 * Lets hosted code read a task held by its host and clear it once used.
 */
package com.draletro.beauty.mainpage;

import com.lemon.faceu.common.task.base.model.PendingTask;

public interface PendingTaskHost {
    PendingTask getPendingTask();
    void clearPendingTask();
}
