/*
 * Generic JSON envelope mapped by Gson: a return code, an error message and a typed data payload,
 * with subclasses fixing T to their payload class.
 */
package com.lemon.faceu.common.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    @SerializedName("ret")
    public int retCode;

    @SerializedName("errmsg")
    public String errMsg;

    @SerializedName("data")
    T mData;

    public T getData() {
        return mData;
    }

    public String getErrMsg() {
        return errMsg;
    }


    public int getRetCode() {
        return retCode;
    }
}
