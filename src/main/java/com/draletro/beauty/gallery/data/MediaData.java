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
        /**
         * Name of the folder the item lies in.
         */
        public String folderName;

        private final String path;
        private final int type;

        public MediaItem(long mediaId, String path, int type) {
            this.mediaId = mediaId;
            this.path = path;
            this.type = type;
            java.io.File file = new java.io.File(path);
            this.displayName = file.getName();
            this.folderName = file.getParentFile() != null ? file.getParentFile().getName() : "";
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

    /**
     * One folder of the album: its name (the folder's own name, or ALL_FOLDER_NAME), its path and
     * what it holds.
     */
    public static class MediaFolder {

        public String name;

        private final String path;
        private final FolderMeta folderMeta;

        public MediaFolder(String name, String path, FolderMeta folderMeta) {
            this.name = name;
            this.path = path;
            this.folderMeta = folderMeta;
        }

        public String getPath() {
            return path;
        }

        public FolderMeta getFolderMeta() {
            return folderMeta;
        }
    }

    /**
     * What a folder holds: its media types (TYPE_PICTURE and TYPE_VIDEO or-ed together), how many
     * items, and the newest item as its cover.
     */
    public static class FolderMeta {

        private int type;
        private int count;
        private MediaItem cover;

        public int getType() {
            return type;
        }

        public int getCount() {
            return count;
        }

        public MediaItem getCover() {
            return cover;
        }

        void add(MediaItem item) {
            if (count == 0) {
                cover = item;
            }
            type |= item.getType();
            count++;
        }
    }
}
