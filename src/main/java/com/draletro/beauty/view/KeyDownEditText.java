package com.draletro.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * A text field that tells its listener about keys pressed while the keyboard is up, Back apart
 * from the others (Back would otherwise only close the keyboard).
 */
public class KeyDownEditText extends EditText {

    /**
     * Hears Back, and any other key, pressed in the field.
     */
    public interface KeyDownListener {
        void onBackKey();

        void onOtherKey();
    }

    private KeyDownListener listener;

    public KeyDownEditText(Context context) {
        super(context);
    }

    public KeyDownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyDownEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyDownLsn(KeyDownListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (listener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                listener.onBackKey();
            } else {
                listener.onOtherKey();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
