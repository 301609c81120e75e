package com.draletro.beauty.report;

/**
 * Process-wide instance, created on the first getInstance call through the holder class.
 * reportSource starts as an empty string.
 */
public class ReportContext {

    private static final class Holder {
        private static ReportContext INSTANCE = new ReportContext();
    }

    public static ReportContext getInstance() {
        return Holder.INSTANCE;
    }

    public String reportSource = "";

    /**
     * Extra text the camera screen attaches to its session report; empty when none.
     */
    public String extraInfo = "";

    private ReportContext() {

    }

}
