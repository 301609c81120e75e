/*
 * Carries face detection output: a count, face ids and scores, plus status codes 1, 0 and -1. The
 * count is not checked against the array lengths.
 */
package com.lm.camerabase.detect;

/**
 * 人脸识别对外输出信息
 **/

public final class FaceResult {

    public  static final int STATUS_DETECTED = 1;
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = -1;

    // 识别人脸数量
    private int faceCount;
    // 识别人脸 ID
    private int[] faceIds;
    // 分数
    private float[] faceScores;


    public FaceResult() {}

    /**
     * Both arrays are stored by reference, so the caller and this object share them; the setters
     * behave the same way.
     */
    public FaceResult(int faceCount,int[] faceIds,float[] faceScores) {
        this.faceCount = faceCount;
        this.faceIds = faceIds;
        this.faceScores = faceScores;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public int[] getFaceIds() {
        return faceIds;
    }

    public float[] getFaceScores() {
        return faceScores;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public void setFaceIds(int[] faceIds) {
        this.faceIds = faceIds;
    }

    public void setFaceScores(float[] faceScores) {
        this.faceScores = faceScores;
    }


}
