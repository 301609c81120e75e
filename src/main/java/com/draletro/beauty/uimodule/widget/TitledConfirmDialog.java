/*
 * A ConfirmDialog with its own layout and an OK label taken from str_confirm. setTitle only stores
 * the title, and onCreate applies it after the base setup. It must therefore be called before the
 * dialog is first shown, and a non-empty value replaces text set with setTitleText.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;

/**
 * 包含标题，内容，确定取消按钮的对话框。
 *
 */
public class TitledConfirmDialog extends ConfirmDialog {
    private String pendingTitle;
    private TextView titleView;

    public TitledConfirmDialog(Context context) {
        super(context);
        okText = context.getString(R.string.str_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (TextView) findViewById(R.id.textview_confirm_dialog_title);
        if (!StringUtils.isNullOrEmpty(this.pendingTitle)) {
            titleView.setText(this.pendingTitle);
        }
    }

    /**
     * Takes a String, so it overloads Dialog.setTitle(CharSequence), and String arguments resolve
     * to this method.
     */
    public void setTitle(String title) {
        this.pendingTitle = title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_contains_title_confirm_dialog;
    }
}
