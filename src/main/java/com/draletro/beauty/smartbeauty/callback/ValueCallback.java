/*
 * Generic callback that receives one value of type T.
 */
package com.draletro.beauty.smartbeauty.callback;

public interface ValueCallback<T> {
    void onValue(T value);
}
