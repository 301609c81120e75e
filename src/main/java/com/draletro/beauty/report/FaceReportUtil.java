/*
 * Adds the face count and per-gender counts from the face vision singleton's latest result to a
 * given JSON object and returns that same object.
 */
package com.draletro.beauty.report;

import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.detect.FaceResult;
import com.lm.facevision.FaceVisionManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 上报人脸数与性别
 */
public class FaceReportUtil {
    private static final int MAX_FACE_COUNT = 5;


    /**
     * Returns null for null input, and otherwise the same object with its three keys written as
     * strings; any failure is printed and swallowed, so some keys may then be missing.
     */
    public static JSONObject appendFaceInfo(JSONObject params) {
        if (params == null) {
            return null;
        }
        FaceResult faceResult = FaceVisionManager.getInstance().getFaceResult();
        int faceCnt = faceResult.getFaceCount();
        try {
            int manCnt = 0;
            int womanCnt = 0;
            if (faceCnt > 0) {
                // Counts above the cap are clipped, so 7 faces report people_cnt "5".
                faceCnt = faceCnt > MAX_FACE_COUNT ? MAX_FACE_COUNT : faceCnt;
                int[] genders = faceResult.getFaceIds();
                // Each id equal to 1 counts as male and any other value as female.
                for (int gender : genders) {
                    // 1是男，其他是女
                    if (gender == 1) {
                        manCnt++;
                    } else {
                        womanCnt++;
                    }
                }
            }
            Logger.i("FaceReportUtil", String.format(Locale.getDefault(), "faceCount:%d,male:%d,female:%d", faceCnt, manCnt, womanCnt));
            params.put("people_cnt", String.valueOf(faceCnt));
            params.put("male", String.valueOf(manCnt));
            params.put("female", String.valueOf(womanCnt));
        } catch (Throwable e) {
            e.printStackTrace();
        }


        return params;

    }
}
