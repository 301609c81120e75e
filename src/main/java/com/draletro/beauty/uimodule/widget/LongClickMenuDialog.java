/*
 * Presents a full-width menu dialog with a delete row and a cancel button, each forwarding its
 * click to a caller-supplied DialogInterface listener. The dialog never dismisses itself on either
 * click; the listener receives the dialog and decides. The delete row's text can be replaced
 * through the two-argument constructor.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;

public class LongClickMenuDialog extends Dialog {

    LinearLayout deleteLayout;
    Button cancelButton;

    private TextView deleteTextView;

    DialogInterface.OnClickListener deleteListener = null;
    DialogInterface.OnClickListener cancelListener = null;
    private String deleteLabel;

    Context context;

    public LongClickMenuDialog(Context context){
        super(context, R.style.longclick_menu_dialog);
        this.context = context;
    }

    /**
     * The label is only held here and applied in onCreate; a null or empty label keeps the
     * layout's own text.
     */
    public LongClickMenuDialog(Context context, String deleteLabel){
        this(context);
        this.deleteLabel = deleteLabel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_longclick_menu_dialog);
        deleteLayout = (LinearLayout)findViewById(R.id.linearlayout_longclick_menu_delete);
        cancelButton = (Button)findViewById(R.id.btn_longclick_menu_cancel);
        deleteTextView = (TextView) findViewById(R.id.tv_dialog_delete);

        if(!TextUtils.isEmpty(deleteLabel)){
            deleteTextView.setText(deleteLabel);
        }

        // Listeners are read at click time, so the setters may be called before or after the
        // dialog is shown. The delete row reports which 0 and cancel reports 1.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteListener != null){
                    deleteListener.onClick(LongClickMenuDialog.this, 0);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener != null){
                    cancelListener.onClick(LongClickMenuDialog.this, 1);
                }
            }
        });

        // Stretches the dialog window to the full width of its parent after the content is set.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    public void setDeleteListener(DialogInterface.OnClickListener listener){
        deleteListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener){
        cancelListener = listener;
    }
}
