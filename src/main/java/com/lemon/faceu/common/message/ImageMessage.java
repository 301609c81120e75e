package com.lemon.faceu.common.message;

/**
 * A picture message kept on the device: its local id, the account it was exchanged with and the
 * file holding the picture.
 */
public class ImageMessage {

    private final long localId;
    private final String talkerId;
    private final String filePath;

    public ImageMessage(long localId, String talkerId, String filePath) {
        this.localId = localId;
        this.talkerId = talkerId;
        this.filePath = filePath;
    }

    public long getLocalId() {
        return localId;
    }

    public String getTalkerId() {
        return talkerId;
    }

    public String getFilePath() {
        return filePath;
    }
}
