/*
 * Full-width dialog whose whole content view acts as one tap target and which by default ignores
 * the Back key. Title and confirm text may be set before creation, when onCreate applies the
 * stored fields, or afterwards, when they are written straight to the views. Subclasses can change
 * the layout through getLayoutId if it keeps the same confirm button and title ids.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;

public class PermissionDialog extends Dialog {

    DialogInterface.OnClickListener clickListener = null;

    Context context;
    Button confirmButton;

    TextView titleView;

    String confirmText;
    String titleText;

    /**
     * Starts true, so Back is ignored unless setBackBlocked(false) is called; the key listener
     * reads it on each press.
     */
    private boolean backBlocked = true;

    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog3);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is kept so the click listener can be set on its root.
        View v = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(v);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        confirmButton = findViewById(R.id.btn_confirm_dialog_ok);
        if(confirmText != null) {
            confirmButton.setText(confirmText);
        }
        // With the button not clickable, taps on it are not consumed by the button and reach the
        // root view's listener, so the button acts like the rest of the dialog.
        confirmButton.setClickable(false);

        titleView = findViewById(R.id.textview_confirm_dialog_title);
        if(titleText != null) {
            titleView.setText(titleText);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View source) {
                if(clickListener != null) {
                    // Reports which 0; the dialog does not dismiss itself.
                    clickListener.onClick(PermissionDialog.this, 0);
                }
            }
        });

        // Returning true consumes the key. Back is swallowed while backBlocked is true. When
        // backBlocked is false, Back falls through to the default Dialog handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return backBlocked && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public void setBackBlocked(boolean blocked) {
        backBlocked = blocked;
    }

    public int getLayoutId() {
        return R.layout.layout_permission_dialog;
    }

    public void setClickListener(DialogInterface.OnClickListener listener){
        clickListener = listener;
    }

    /**
     * Once the dialog is created this also forces the title visible, which onCreate does not do.
     */
    public void setTitleText(String text) {
        titleText = text;
        if(titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if(confirmButton != null) {
            confirmButton.setText(confirmText);
        }
    }
}
