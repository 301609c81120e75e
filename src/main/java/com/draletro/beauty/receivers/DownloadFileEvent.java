package com.draletro.beauty.receivers;

import com.lemon.faceu.sdk.event.Event;

/**
 * A file download finished: the kind of file (16 is an installable APK, which the main screen
 * offers to install) and where it was saved.
 */
public class DownloadFileEvent extends Event {
    public static final String ID = "DownloadFileEvent";

    private final int type;
    private final String filePath;

    public DownloadFileEvent(int type, String filePath) {
        super(ID);
        this.type = type;
        this.filePath = filePath;
    }

    public int getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }
}
