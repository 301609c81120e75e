/*
 * First step of phone authentication, where the user types a phone number. Each edit strips
 * spaces, stores the result in phoneNumber and enables submit once at least 11 characters remain.
 * Submit disables itself and asks the presenter from createPresenter to request a code;
 * enableSubmit or further typing re-enables it. An optional skip link in the title bar, shown when
 * EXTRA_IGNORE_KEY is true, cancels with RESULT_CANCELED the same way onCancel does.
 */
package com.draletro.beauty.uimodule.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.draletro.beauty.uimodule.view.AccountEditText;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;
import com.draletro.beauty.uimodule.widget.FuButton;

import org.json.JSONObject;

public abstract class PhoneInputActivity<PRESENTER extends PhoneAuthContract.PhoneAuthPresenter> extends BaseActivity implements View.OnClickListener, PhoneAuthContract.PhoneAuthView {

    private FuButton submitButton;
    private AccountEditText phoneEditText;
    private MaterialTilteBar titleBar;

    /**
     * Built once in onCreate by the subclass; the submit click dereferences it.
     */
    protected PRESENTER presenter;

    /**
     * Latest space-stripped input, updated on every edit.
     */
    protected String phoneNumber;
    public static final String EXTRA_IGNORE_KEY = "EXTRA_SHOULD_IGNORE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // titleBar is assigned in initContent, so the lines below depend on super.onCreate having
        // already run it.
        super.onCreate(savedInstanceState);
        boolean shouldIgnore = getIntent().getBooleanExtra(EXTRA_IGNORE_KEY, false);
        final TextView skip = titleBar.getRightTitle();
        // Without the extra the skip view is not clickable and shows an empty string, so it is
        // effectively hidden and has no listener.
        skip.setClickable(shouldIgnore);
        skip.setTextColor(Color.BLACK);
        skip.setText(shouldIgnore ? getString(R.string.ignore) : "");
        if (shouldIgnore){
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel();
                }
            });
        }
        // Created after the title bar is configured and before any click can reach onClick.
        presenter = createPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_input;
    }

    @Override
    protected void initContent(FrameLayout frameLayout, Bundle savedInstanceState) {
        submitButton = (FuButton) frameLayout.findViewById(R.id.submit);
        phoneEditText = (AccountEditText) frameLayout.findViewById(R.id.et_phone);
        titleBar = (MaterialTilteBar) frameLayout.findViewById(R.id.title_bar);

        titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {

            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        EditText editText = phoneEditText.getEditText();
        // Turns off plain account input on the wrapper so it is used only for a phone number.
        phoneEditText.setSupportTextAccount(false);
        editText.setHint(R.string.hint_phone_input);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before counting, so "123 4567 8901" has 11 characters and
                // enables submit. There is no upper bound on length.
                boolean valid = s.toString().replaceAll(" ","").length() >= 11;
                submitButton.setEnabled(valid);
                phoneNumber = s.toString().replaceAll(" ","");
            }
        });

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // Disabled at once so repeated taps cannot send several requests. It comes back
            // through enableSubmit or the next text change.
            v.setEnabled(false);
            // Re-reads the field rather than using phoneNumber; both hold the same space-stripped
            // text.
            presenter.requestCode(phoneEditText.getEditText().getText().toString().replaceAll(" ", ""));
        }
    }

    /**
     * For subclasses to call after a request finishes, so the user can try again without editing
     * the number.
     */
    public void enableSubmit(){
        submitButton.setEnabled(true);
    }

    /**
     * Subclasses supply the presenter; it is called once, from onCreate.
     */
    public abstract PRESENTER createPresenter();

    /**
     * No-op default for error codes; subclasses override it to report them.
     */
    @Override
    public void onErrorCode(int code) {

    }

    /**
     * Also reached from the skip link, so skipping and explicit cancel both return
     * RESULT_CANCELED.
     */
    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * No-op default for the presenter's result; subclasses override it to continue the flow.
     */
    @Override
    public void onResult(@Nullable JSONObject jsonObject) {

    }
}
