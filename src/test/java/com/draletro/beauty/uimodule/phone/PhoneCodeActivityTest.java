/*
 * Checks PhoneCodeActivity through CodeScreen, whose presenter only logs requestCode and
 * verifyCode calls into a static list. The screen is opened with a phone number extra; the test
 * walks the 60 s resend countdown by advancing the main looper clock, clicks resend, then types a
 * code to enable submit. The list is static so the presenter built inside the activity can reach
 * it, and the test clears it first.
 */
package com.draletro.beauty.uimodule.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.uimodule.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class PhoneCodeActivityTest {

    /**
     * Shared by every test in this class, so each test must clear it before use.
     */
    static final List<String> calls = new ArrayList<>();

    public static class CodeScreen extends PhoneCodeActivity<PhoneAuthContract.PhoneAuthPresenter> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate creates the views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PhoneAuthContract.PhoneAuthPresenter createPresenter() {
            // Records each call as "request <number>" or "verify <number> <code>" so the test can
            // compare them in order.
            return new PhoneAuthContract.PhoneAuthPresenter() {
                @Override
                public void requestCode(String phoneNumber) {
                    calls.add("request " + phoneNumber);
                }

                @Override
                public void verifyCode(String phoneNumber, String code) {
                    calls.add("verify " + phoneNumber + " " + code);
                }
            };
        }

        /**
         * Left empty; no result or error is delivered in this test.
         */
        @Override
        public void onErrorCode(int code) {
        }

        @Override
        public void onResult(JSONObject jsonObject) {
        }
    }

    @Test
    public void resendCountsDownAndAFourCharacterCodeIsVerified() {
        calls.clear();
        Intent intent = new Intent().putExtra(PhoneCodeActivity.PHONE_KEY, "13800138000");
        CodeScreen screen = Robolectric.buildActivity(CodeScreen.class, intent).setup().get();
        TextView resend = (TextView) screen.findViewById(R.id.req_code);
        // The countdown starts as the screen opens, with resend disabled and its text in seconds.
        assertEquals("Resend in 60 s", resend.getText().toString());
        assertFalse(resend.isEnabled());

        // Sixty seconds of main looper time end the countdown and enable resend.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("Resend code", resend.getText().toString());
        assertTrue(resend.isEnabled());
        // The log below holds a single request, so opening the screen asks for no code and only
        // this click does, restarting the countdown at 60 s.
        resend.performClick();
        assertEquals("Resend in 60 s", resend.getText().toString());

        EditText code = (EditText) screen.findViewById(R.id.et_code);
        TextView submit = (TextView) screen.findViewById(R.id.submit);
        code.setText("123");
        // Three characters keep submit disabled; four enable it, and the click below then
        // verifies.
        assertFalse(submit.isEnabled());
        code.setText("1234");
        submit.performClick();
        // verifyCode gets the number from the intent extra and the typed code.
        assertEquals("[request 13800138000, verify 13800138000 1234]", calls.toString());
    }
}
