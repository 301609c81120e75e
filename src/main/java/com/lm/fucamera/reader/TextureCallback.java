/*
 * Readers call this with the framebuffer id to draw into before reading.
 */
package com.lm.fucamera.reader;

public interface TextureCallback {
    void onTextureReady(int frameBufferId);
}
