/*
 * Second step of phone authentication, where the user enters a code for a number passed in the
 * PHONE_KEY extra. The screen starts a resend countdown at once and limits input to four
 * characters. Submit is enabled only once four are typed. Clicks route to the presenter built by
 * the subclass's createPresenter: resend calls requestCode and restarts the countdown, submit
 * calls verifyCode with the typed text. onErrorCode and onResult are left to concrete subclasses,
 * and cancel returns RESULT_CANCELED.
 */
package com.draletro.beauty.uimodule.phone;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.common.utils.KeyboardUtils;
import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;
import com.draletro.beauty.uimodule.widget.FuButton;
import com.draletro.beauty.uimodule.widget.FuTimeButton;

public abstract class PhoneCodeActivity<PRESENTER extends PhoneAuthContract.PhoneAuthPresenter> extends BaseActivity implements View.OnClickListener, PhoneAuthContract.PhoneAuthView {

    /**
     * Number the code was sent to, taken from the launching intent and passed unchanged to every
     * presenter call.
     */
    @SuppressWarnings("WeakerAccess")
    protected String phoneNumber;

    public static final String PHONE_KEY = "phone";
    @SuppressWarnings("WeakerAccess")

    EditText codeEditText;
    FuButton submitButton;
    FuTimeButton requestCodeButton;

    protected MaterialTilteBar titleBar;
    TextView tipTextView;

    /**
     * Created once in onCreate; both click paths dereference it, so it must be non-null before the
     * user can click.
     */
    protected PRESENTER presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so it is already set if the base class builds the content
        // there; initContent puts it into the tip text.
        phoneNumber = getIntent().getStringExtra(PHONE_KEY);
        super.onCreate(savedInstanceState);
        // Created after the base onCreate, so the presenter does not exist while content is being
        // initialized, only afterwards.
        presenter = createPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_code;
    }

    @Override
    protected void initContent(FrameLayout frameLayout, Bundle savedInstanceState) {
        requestCodeButton = (FuTimeButton) frameLayout.findViewById(R.id.req_code);
        requestCodeButton.setOnTimeElapseListener(new FuTimeButton.OnTimeElapseListener() {
            @Override
            public void onTimeElapse(int time) {
                // A positive tick shows the seconds left, for example 42 gives the formatted
                // left-time string; zero or below switches to the resend label.
                if (time > 0) {
                    requestCodeButton.setText(getString(R.string.phone_code_left_time, time));
                } else {
                    requestCodeButton.setText(R.string.resend_phone_code);
                }
            }
        });

        // Looked up on the activity rather than inside frameLayout, unlike the other views in this
        // method.
        titleBar = (MaterialTilteBar) findViewById(R.id.title_bar);

        titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {

            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        tipTextView = (TextView) frameLayout.findViewById(R.id.text_tip);
        requestCodeButton.setOnClickListener(this);
        // The countdown starts as soon as the screen is built and again on each resend click.
        requestCodeButton.start();
        codeEditText = (EditText) frameLayout.findViewById(R.id.et_code);
        submitButton = (FuButton) frameLayout.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        tipTextView.setText(getString(R.string.text_input_code, phoneNumber));
        // At most 4 characters fit, and the >= 4 check below enables submit, so submit is active
        // only at exactly four characters.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        codeEditText.setHint(R.string.hint_phone_code);
        codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(s.toString().length() >= 4);
            }
        });
        // Opens the keyboard on the code field so the user can type immediately.
        KeyboardUtils.showKeyboard(codeEditText);
    }


    @Override
    public void onClick(View v) {
        // Resend first asks the presenter for a new code, then restarts the countdown whatever the
        // request's outcome.
        if (v.getId() == R.id.req_code) {
            presenter.requestCode(phoneNumber);
            requestCodeButton.start();
        } else if (v.getId() == R.id.submit) {
            // The typed text is sent as is; the length filter and the enable check keep it at four
            // characters.
            presenter.verifyCode(phoneNumber,codeEditText.getText().toString());
        }
    }

    @Override
    public void onCancel() {
        // Reports a cancelled result to the caller before closing.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Subclasses supply the presenter that carries out the requests; it is called once, from
     * onCreate.
     */
    public abstract PRESENTER createPresenter();

    /**
     * Empty hook; subclasses override it to react to a successful code request.
     */
    @Override
    public void onCodeRequested() {

    }

    /**
     * Empty hook for a failed code request; the failure code is ignored unless a subclass
     * overrides it.
     */
    @Override
    public void onCodeFailed(int code) {

    }

}
