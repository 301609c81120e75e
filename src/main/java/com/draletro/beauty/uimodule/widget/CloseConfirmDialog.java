/*
 * Shows a confirmation dialog whose two text lines come from a cached string, and sends both its
 * OK button and the Back key to one close listener. Neither path dismisses the dialog itself, so
 * the listener set through setCloseListener decides what closing means. With no listener set, both
 * paths do nothing.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;

public class CloseConfirmDialog extends Dialog {

    private Context mContext;

    private Button okButton;
    private TextView mainContentView;
    private TextView contactContentView;

    @Override
    public void onBackPressed() {
        // Replaces the default Back handling, which would cancel the dialog, so Back behaves
        // exactly like the OK button.
        finish();
    }

    /**
     * Only forwards to the listener; with none set the call has no effect and the dialog stays
     * open.
     */
    private void finish() {
        if(closeListener != null) {
            closeListener.onClose();
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface CloseListener{
        void onClose();
    }

    private CloseListener closeListener;

    public CloseConfirmDialog(Context context) {
        super(context, R.style.confirm_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_inform_dialog);

        okButton = (Button) findViewById(R.id.btn_inform_dialog_ok);
        mainContentView = (TextView) findViewById(R.id.tv_inform_dialog_main_content);
        contactContentView = (TextView) findViewById(R.id.tv_inform_dialog_contact_content);

        // stored text holds the main content and the contact content, separated by a line break
        String contentInfo = AppEnvironment.getInstance().getUserStorage().getKvCache().getString(20172, null);
        // Only exactly two parts are used; otherwise the layout's own text stays. For example
        // "A\nB\n" gives two parts because split drops trailing empty strings, while "A\nB\nC"
        // gives three and is ignored.
        if(!StringUtils.isNullOrEmpty(contentInfo)) {
            String[] info = contentInfo.split("\n");
            if(info != null && info.length == 2 && info[0] != null && info[1] != null) {
                mainContentView.setText(info[0].trim());
                contactContentView.setText(info[1].trim());
            }
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
