package com.lemon.faceu.common.storage;

/**
 * A file (and its companion file, such as a thumbnail) that is to be deleted at the next
 * housekeeping run.
 */
public class PendingRemoveFile {

    private final long id;
    private final String filePath;
    private final String extraFilePath;

    public PendingRemoveFile(long id, String filePath, String extraFilePath) {
        this.id = id;
        this.filePath = filePath;
        this.extraFilePath = extraFilePath;
    }

    public long getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getExtraFilePath() {
        return extraFilePath;
    }
}
