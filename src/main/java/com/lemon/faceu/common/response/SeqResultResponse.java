/*
 * BaseResponse whose data payload is a SeqResult, pairing a sequence string with an integer
 * result.
 */
package com.lemon.faceu.common.response;

import com.google.gson.annotations.SerializedName;

public class SeqResultResponse extends BaseResponse<SeqResultResponse.SeqResult> {
    public static class SeqResult {
        @SerializedName("seq")
        public String seq;

        @SerializedName("result")
        public int result;

        public String getSeq() {
            return seq;
        }

        public int getResult() {
            return result;
        }
    }
}
