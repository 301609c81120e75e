/*
 * A callback taking one flag that reports whether a state changed.
 */
package com.draletro.beauty.albumimport;

public interface GalleryStateListener {

    void setStateChanged(boolean changed);
}
