/*
 * Share reporter whose constructor flag picks both labels: "long_video" with event
 * "long_video_share_status", or "video" with "video_share_status".
 */
package com.draletro.beauty.decorate;

public class LongVideoShareStatus extends ShareReporter {


    private static final String VIDEO_TYPE = "video", LONG_VIDEO_TYPE = "long_video";

    private static final String VIDEO_STATUS_KEY = "video_share_status";
    private static final String LONG_VIDEO_STATUS_KEY = "long_video_share_status";

    private boolean longVideo;

    public LongVideoShareStatus(boolean longVideo) {
        this.longVideo = longVideo;
    }

    @Override
    protected String getWay() {
        return longVideo ? LONG_VIDEO_TYPE : VIDEO_TYPE;
    }

    @Override
    protected String getEventName() {
        return longVideo ? LONG_VIDEO_STATUS_KEY : VIDEO_STATUS_KEY;
    }


}
