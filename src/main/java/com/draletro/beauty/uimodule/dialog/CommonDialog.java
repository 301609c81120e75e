/*
 * The texts and request code are set before the dialog is shown, are saved with the screen and are
 * read back in onCreate, before onCreateDialog builds the ConfirmDialog from them. Both buttons go
 * through answer, which dismisses and then delivers. Cancelling goes through onCancel, which only
 * delivers. Delivery reaches only a parent that is a BaseFragment, which is the case when the
 * dialog was shown in that page's child fragment manager. The parent gets the dialog's arguments
 * as data and null as extra.
 */
package com.draletro.beauty.uimodule.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;

/**
 * Confirm dialog shown by a page with BaseFragment.showDialogForResult: a content text and a
 * confirm and a cancel button. The answer goes back to the page's onActivityResult under the
 * request code, as RESULT_OK for confirm and RESULT_CANCELED for cancel (or Back when the dialog
 * is cancelable).
 */
public class CommonDialog extends DialogFragment {

    /**
     * -1 until setRequestCode is called, which showDialogForResult does before showing the dialog.
     */
    int requestCode = -1;
    String content;
    String confirmText;
    String cancelText;

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a dialog restored with its screen keeps its texts and its request code
        if (savedInstanceState != null) {
            requestCode = savedInstanceState.getInt("request_code", -1);
            content = savedInstanceState.getString("content");
            confirmText = savedInstanceState.getString("confirm_text");
            cancelText = savedInstanceState.getString("cancel_text");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back, or a restored dialog comes back
        // blank with request code -1.
        outState.putInt("request_code", requestCode);
        outState.putString("content", content);
        outState.putString("confirm_text", confirmText);
        outState.putString("cancel_text", cancelText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs after onCreate, so a restored dialog is built from its restored texts.
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setContentText(content);
        dialog.setOkText(confirmText);
        dialog.setCancelText(cancelText);
        dialog.setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                answer(Activity.RESULT_OK);
            }
        });
        dialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                answer(Activity.RESULT_CANCELED);
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        deliver(Activity.RESULT_CANCELED);
    }

    void answer(int resultCode) {
        // Allowing state loss lets an answer that comes after the host has saved its state still
        // close the dialog instead of throwing.
        dismissAllowingStateLoss();
        deliver(resultCode);
    }

    void deliver(int resultCode) {
        // Null or a page that is not a BaseFragment means the answer reaches no one.
        Fragment parent = getParentFragment();
        if (parent instanceof BaseFragment) {
            ((BaseFragment) parent).onActivityResult(requestCode, resultCode, getArguments(), null);
        }
    }
}
