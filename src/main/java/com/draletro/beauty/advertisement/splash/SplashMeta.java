/*
 * Splash ad config built from the server response and stored as JSON by SplashImpl. The
 * constructor does not set localUrl; SplashImpl assigns it, and equality leaves it out, so two
 * metas with the same server fields compare equal.
 */
package com.draletro.beauty.advertisement.splash;

import android.support.annotation.Keep;

import com.draletro.beauty.posture.ObjectUtils;

import java.util.Arrays;

@Keep
public class SplashMeta implements SplashInfo {
    private String splashUrl;
    /**
     * Maximum showings per day, compared with SplashImpl's count.
     */
    private int count;
    private String localUrl;
    /**
     * Start and end are epoch seconds, compared with currentTimeMillis / 1000.
     */
    private long endTime;
    private long startTime;
    private String playUrl;
    private int playType;
    /**
     * Display time in seconds before the splash closes itself.
     */
    private int burnTime;
    private String name;

    public SplashMeta(String name,String splashUrl, int count, long startTime, long endTime, String playUrl, int playType, int burnTime) {
        this.name = name;
        this.splashUrl = splashUrl;
        this.count = count;
        this.startTime = startTime;
        this.endTime = endTime;
        this.playUrl = playUrl;
        this.playType = playType;
        this.burnTime = burnTime;
    }

    @Override
    public String getSplashUrl() {
        return splashUrl;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public String getLocalUrl() {
        return localUrl;
    }

    @Override
    public int getPlayType() {
        return playType;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getBurnTime() {
        return burnTime;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SplashMeta that = (SplashMeta) o;
        // localUrl is excluded, so a freshly parsed copy equals the stored one that already has a
        // path.
        return count == that.count &&
                endTime == that.endTime &&
                startTime == that.startTime &&
                playType == that.playType &&
                burnTime == that.burnTime &&
                ObjectUtils.equals(splashUrl, that.splashUrl) &&
                ObjectUtils.equals(playUrl, that.playUrl) &&
                ObjectUtils.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Arrays.hashCode(new Object[]{splashUrl, count, endTime, startTime, playUrl, playType, burnTime, name});
    }

    @Override
    public String toString() {
        // burnTime and name are not printed.
        return "SplashMeta{" +
                "splashUrl='" + splashUrl + '\'' +
                ", count=" + count +
                ", localUrl='" + localUrl + '\'' +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", playUrl='" + playUrl + '\'' +
                ", playType=" + playType +
                '}';
    }
}
