package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * Posted when the FFmpeg recorder has written the video file: its path and how many video and
 * audio frames went into it.
 */
public class FFmpegEncodeCompletedEvent extends Event {

    public static final String ID = "FFmpegEncodeCompletedEvent";

    public String filePath;
    public long videoFrameCount;
    public long audioFrameCount;

    public FFmpegEncodeCompletedEvent() {
        super(ID);
    }
}
