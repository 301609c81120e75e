package com.lemon.faceu.common.image;

/**
 * Settings of the images ImageLoader loads.
 */
public class ImageConfig {

    /**
     * The size, in pixels, a loaded image is wanted at; the loader keeps images apart by it.
     */
    public static class Options {
        public int width;
        public int height;
    }

    /**
     * Options of a video thumbnail: the size plus the frame of the video the thumbnail is taken from.
     */
    public static class VideoOptions extends Options {
        public int seekFrame;
    }
}
