package com.draletro.beauty.gallery.data;

/**
 * The gallery's media records: one picture or video file (type 1 picture, 2 video).
 */
public class MediaData {

    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * One saved picture or video.
     */
    public static class MediaItem {

        public long mediaId;
        public String displayName;

        private final String path;
        private final int type;

        public MediaItem(long mediaId, String path, int type) {
            this.mediaId = mediaId;
            this.path = path;
            this.type = type;
            this.displayName = new java.io.File(path).getName();
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }

        public boolean isVideo() {
            return type == TYPE_VIDEO;
        }
    }
}
