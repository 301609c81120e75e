package com.lemon.faceu.common.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Helpers for text input fields.
 */
public class EditTextUtils {

    /**
     * A watcher that keeps editText's text at most maxLength characters long: whatever is typed or
     * pasted beyond that is cut off.
     */
    public static TextWatcher createLengthWatcher(final EditText editText, final int maxLength) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > maxLength) {
                    s.delete(maxLength, s.length());
                    editText.setSelection(s.length());
                }
            }
        };
    }
}
