/*
 * Shows a full-width menu with a title, subtitle, one or two item rows and a cancel button. Text
 * setters store their value in fields and, once onCreate has found the views, also write it
 * straight into them, so texts may be set before or after the dialog is created. Each row and the
 * cancel button report to their own listener, and the dialog does not dismiss itself.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;

public class MenuDialog extends Dialog {

    DialogInterface.OnClickListener firstItemListener = null;
    DialogInterface.OnClickListener cancelListener = null;
    DialogInterface.OnClickListener secondItemListener = null;

    /**
     * Pending texts; onCreate copies them into the views, which is how setter calls made before
     * creation take effect.
     */
    String title, subTitle, content, secondContent;

    RelativeLayout  firstContentLayout, secondContentLayout;
    TextView titleView, subTitleView, secondContentView;
    View titleLayout;
    Button cancelButton;

    TextView contentView;

    public MenuDialog(Context context) {
        super(context, R.style.confirm_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_menu_dialog);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        titleLayout = findViewById(R.id.rl_menu_dialog_title);
        titleView = findViewById(R.id.tv_menu_dialog_title);
        subTitleView = findViewById(R.id.tv_menu_dialog_subtitle);

        firstContentLayout = findViewById(R.id.rl_menu_dialog_content);
        secondContentLayout = findViewById(R.id.rl_menu_dialog_content_second);

        contentView = findViewById(R.id.tv_menu_dialog_content);
        secondContentView = findViewById(R.id.tv_menu_dialog_content_second);

        cancelButton = findViewById(R.id.btn_menu_dialog_cancel);

        // Both item rows pass which 0, so callers tell them apart only by which listener fires;
        // cancel passes 1.
        firstContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(firstItemListener != null){
                    firstItemListener.onClick(MenuDialog.this, 0);
                }
            }
        });

        secondContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(secondItemListener != null){
                    secondItemListener.onClick(MenuDialog.this, 0);
                }
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener != null){
                    cancelListener.onClick(MenuDialog.this,1);
                }
            }
        });


        titleView.setText(title);
        subTitleView.setText(subTitle);
        contentView.setText(content);
        secondContentView.setText(secondContent);

        // A null or empty second text hides the second row from the start; only setSecondContent
        // shows it again.
        if(StringUtils.isNullOrEmpty(secondContent)) {
            secondContentLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Before onCreate titleView is null, so only the field is set and onCreate applies it later.
     */
    public void setTitle(String title) {
        this.title = title;
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        if(subTitleView != null) {
            subTitleView.setText(subTitle);
        }
    }


    public void setContent(String content) {
        this.content = content;
        // contentView is found in the same onCreate pass as firstContentLayout, so a non-null row
        // means the text view is ready too.
        if(firstContentLayout != null) {
            contentView.setText(content);
        }
    }

    /**
     * Empty or null text hides the second item row. Other text shows the row and is written to its
     * text view.
     */
    public void setSecondContent(String content) {
        this.secondContent = content;
        if(secondContentLayout != null) {
            if(StringUtils.isNullOrEmpty(secondContent)) {
                secondContentLayout.setVisibility(View.GONE);
            } else {
                secondContentLayout.setVisibility(View.VISIBLE);
                secondContentView.setText(secondContent);
            }
        }
    }



    public void setFirstItemListener(DialogInterface.OnClickListener listener){
        firstItemListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener){
        cancelListener = listener;
    }

    public void setSecondItemListener(DialogInterface.OnClickListener listener){
        secondItemListener = listener;
    }


    /**
     * Unlike the text setters this stores nothing: before onCreate titleLayout is null and the
     * call is dropped, so it must be made once the dialog is created, for example after show().
     */
    public void setTitleVisible(boolean visible){
        if(titleLayout == null){
            return;
        }
        if(visible){
            titleLayout.setVisibility(View.VISIBLE);
        }else{
            titleLayout.setVisibility(View.GONE);
        }

    }
}
