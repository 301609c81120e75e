package com.draletro.beauty.datareport.manager;

/**
 * The analytics channels an event can be sent to.
 */
public enum ReportChannel {
    TOUTIAO
}
