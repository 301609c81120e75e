/*
 * Declares a single no-argument refresh callback for implementing objects.
 */
package com.draletro.beauty.uimodule.common;

/**
 * Refreshable 需求实现对象
 */
public interface Refreshable {
    void refresh();
}
