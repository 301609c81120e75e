package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Input field for an account: a phone number, or, when text accounts are supported, any text.
 */
public class AccountEditText extends FrameLayout {

    EditText editText;

    public AccountEditText(Context context) {
        this(context, null);
    }

    public AccountEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setSupportTextAccount(true);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * false limits the input to a phone number.
     */
    public void setSupportTextAccount(boolean support) {
        editText.setInputType(support ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE);
    }
}
