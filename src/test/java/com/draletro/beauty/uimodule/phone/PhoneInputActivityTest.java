/*
 * Checks PhoneInputActivity through InputScreen, whose presenter only records the numbers passed
 * to requestCode in a static list. One test types a spaced phone number and expects submit to
 * enable at eleven digits and request a code for the digits alone; the other shows that the Skip
 * title appears only when EXTRA_IGNORE_KEY is set and that it cancels the screen. The list is
 * cleared at the start of the test that reads it.
 */
package com.draletro.beauty.uimodule.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.view.AccountEditText;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class PhoneInputActivityTest {

    /**
     * Static so the presenter built inside the activity can reach it; shared across tests and
     * cleared before use.
     */
    static final List<String> requested = new ArrayList<>();

    public static class InputScreen extends PhoneInputActivity<PhoneAuthContract.PhoneAuthPresenter> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate creates the views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PhoneAuthContract.PhoneAuthPresenter createPresenter() {
            return new PhoneAuthContract.PhoneAuthPresenter() {
                @Override
                public void requestCode(String phoneNumber) {
                    requested.add(phoneNumber);
                }

                @Override
                public void verifyCode(String phoneNumber, String code) {
                }
            };
        }

        /**
         * The result callbacks are left empty; neither test waits for an answer.
         */
        @Override
        public void onCodeRequested() {
        }

        @Override
        public void onCodeFailed(int code) {
        }

        @Override
        public void onResult(JSONObject jsonObject) {
        }
    }

    @Test
    public void elevenDigitsEnableSubmitWhichRequestsACodeForTheNumber() {
        requested.clear();
        InputScreen screen = Robolectric.buildActivity(InputScreen.class).setup().get();
        // The text is typed into the EditText inside the AccountEditText, not into the wrapper.
        EditText phone = ((AccountEditText) screen.findViewById(R.id.et_phone)).getEditText();
        TextView submit = (TextView) screen.findViewById(R.id.submit);

        // Ten digits with spaces keep submit disabled; the next line's eleven digits enable it, so
        // spaces do not count as digits.
        phone.setText("138 0013 800");
        assertFalse(submit.isEnabled());
        phone.setText("138 0013 8000");
        assertTrue(submit.isEnabled());

        submit.performClick();
        // The number passed on has its spaces removed.
        assertEquals("[13800138000]", requested.toString());
        // Submit turns disabled after the click, so the same request cannot be sent twice by
        // tapping again.
        assertFalse(submit.isEnabled());
    }

    @Test
    public void skipShowsOnlyWhenAskedAndCancelsTheScreen() {
        InputScreen plain = Robolectric.buildActivity(InputScreen.class).setup().get();
        TextView skip = ((MaterialTilteBar) plain.findViewById(R.id.title_bar)).getRightTitle();
        // Without the extra the right title exists but has empty text.
        assertEquals("", skip.getText().toString());

        Intent intent = new Intent().putExtra(PhoneInputActivity.EXTRA_IGNORE_KEY, true);
        InputScreen screen = Robolectric.buildActivity(InputScreen.class, intent).setup().get();
        skip = ((MaterialTilteBar) screen.findViewById(R.id.title_bar)).getRightTitle();
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        assertTrue(screen.isFinishing());
        // The shadow records RESULT_CANCELED as the result set before finishing.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());
    }
}
