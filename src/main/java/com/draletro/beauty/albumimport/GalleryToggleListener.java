/*
 * A callback taking one flag that reports a toggled state.
 */
package com.draletro.beauty.albumimport;

public interface GalleryToggleListener {

    void setToggled(boolean isToggled);
}
