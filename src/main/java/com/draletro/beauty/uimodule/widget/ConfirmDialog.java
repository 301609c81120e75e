/*
 * A full-width dialog with an optional title, a content line, and OK and cancel buttons, styled
 * with confirm_dialog and inflated from getLayoutId(). Each setter stores its value in a field and
 * updates the view only once onCreate has looked the views up; onCreate then applies whatever
 * fields were set before it ran. Button taps go to the stored DialogInterface listeners, with
 * which set to 0 for OK and 1 for cancel. Nothing here dismisses the dialog, so a listener must do
 * that itself.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;

/**
 * 提示框，只包含标题内容提示。
 *
 */
public class ConfirmDialog extends Dialog {
    protected Context context;
    Button okButton;
    String okText = "确定";

    Button cancelButton;
    String cancelText= "取消";
    /**
     * Records the last setCancelVisibility call so onCreate can apply it. Only VISIBLE counts as
     * true, so INVISIBLE requested before the dialog is shown ends up as GONE.
     */
    boolean cancelVisible = true;

    TextView titleView;
    String titleText;

    TextView contentView;
    String contentText;

    DialogInterface.OnClickListener okListener = null;
    DialogInterface.OnClickListener cancelListener = null;

    public ConfirmDialog(Context context) {
        super(context, R.style.confirm_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses swap the layout through getLayoutId(). The layout they return must still hold
        // all four view ids looked up below, or the views are null and setting the click listeners
        // throws a NullPointerException.
        setContentView(getLayoutId());
        // Stretches the window to the full screen width and leaves its height unchanged.
        WindowManager.LayoutParams params =  getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        okButton = (Button) findViewById(R.id.btn_confirm_dialog_ok);
        cancelButton = (Button) findViewById(R.id.btn_confirm_dialog_cancel);
        titleView = (TextView) findViewById(R.id.textview_confirm_dialog_title);
        contentView = (TextView) findViewById(R.id.textview_confirm_dialog_content);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    // Null listeners are skipped, so a tap with no listener has no effect.
                    okListener.onClick(ConfirmDialog.this,0);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(ConfirmDialog.this,1);
                }
            }
        });

        // An empty title leaves the title view at whatever visibility the layout gives it.
        // setTitleText, by contrast, always makes it visible.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }

        // Only a null or empty label falls back to str_ok / str_cancel; the defaults "确定" and
        // "取消" or a label set earlier are kept.
        if (StringUtils.isNullOrEmpty(okText)) {
            okText = getContext().getString(R.string.str_ok);
        }
        if (StringUtils.isNullOrEmpty(cancelText)) {
            cancelText = getContext().getString(R.string.str_cancel);
        }
        okButton.setText(okText);
        cancelButton.setText(cancelText);

        cancelButton.setVisibility(cancelVisible?View.VISIBLE:View.GONE);
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
        // Before onCreate the view is null and the text waits in the field for onCreate.
        if (contentView != null)
            contentView.setText(this.contentText);
    }

    public void setOkListener(DialogInterface.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(this.titleText);
        }
    }

    public void setOkText(String okText) {
        this.okText = okText;
        if (okButton != null)
            okButton.setText(this.okText);
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelButton != null)
            cancelButton.setText(this.cancelText);
    }

    /**
     * 设置是否显示取消按钮
     * @param visibility
     */
    public void setCancelVisibility(int visibility) {
        if (cancelButton != null)
            cancelButton.setVisibility(visibility);
        cancelVisible = (visibility==View.VISIBLE);
    }

    /**
     * Subclasses override this to supply another layout; onCreate reads it once.
     */
    public int getLayoutId() {
        return R.layout.layout_confirm_dialog;
    }

    /**
     * performClick runs the same View listener as a real tap, so okListener receives which 0.
     * Before onCreate the button is null and the call does nothing.
     */
    public void performOk() {
        if (okButton != null) {
            okButton.performClick();
        }
    }

    public void performCancel() {
        if (cancelButton != null) {
            cancelButton.performClick();
        }
    }
}
