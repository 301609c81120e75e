/*
 * Callback with one method that triggers a start action.
 */
package com.draletro.beauty.smartbeauty.callback;

public interface Starter {
    void start();
}
