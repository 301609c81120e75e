/*
 * Pairs a presenter that requests and verifies a verification code for a phone number with the
 * view callbacks it reports results through.
 */
package com.draletro.beauty.uimodule.phone;

import android.support.annotation.Nullable;

import org.json.JSONObject;

public interface PhoneAuthContract {

    interface PhoneAuthPresenter {
        void requestCode(String phoneNumber);
        void verifyCode(String phoneNumber, String code);
    }

    interface PhoneAuthView {
        void onCancel();
        void onCodeRequested();
        void onErrorCode(int code);
        void onCodeFailed(int code);
        void onResult(@Nullable JSONObject jsonObject);
    }
}
