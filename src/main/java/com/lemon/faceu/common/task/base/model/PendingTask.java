package com.lemon.faceu.common.task.base.model;

/**
 * A task a screen holds on to until it can be run (see PendingTaskHost).
 */
public class PendingTask {
}
