/*
 * Uses plain glReadPixels when config disables PBO reading or PBOs are unsupported, and the PBO
 * reader otherwise.
 */
package com.lm.fucamera.reader;

import com.lm.camerabase.config.CameraConfig;
import com.lm.camerabase.utils.BitmapTextures;

public class PixelsReaderFactory {
  public static PixelsReader create() {
    if (CameraConfig.DISABLE_PBO_READER || !BitmapTextures.isPboSupported()) {
      return new PixelsReader();
    }
    return new PboPixelsReader();
  }
}
