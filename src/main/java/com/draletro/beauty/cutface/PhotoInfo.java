/*
 * Mutable holder for a photo's id, time, file path and orientation, each with an unchecked getter
 * and setter; all values start at 0, except the path, which starts empty.
 */
package com.draletro.beauty.cutface;

public class PhotoInfo {

    int mId = 0;
    long time = 0;
    String filePath = "";
    int orientation = 0;

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setTime(long btime) {
        time = btime;
    }

    public long getTime() {
        return time;
    }

    public void setFilePath(String path) {
        filePath = path;

    }

    public String getFilePath() {
        return filePath;
    }

    public void setOrientation(int o) {
        orientation = o;
    }

    public int getOrientation() {
        return orientation;
    }

}
