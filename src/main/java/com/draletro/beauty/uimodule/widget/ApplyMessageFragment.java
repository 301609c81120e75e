/*
 * Shows a popup where the user writes a short friend-request message, prefilled with their own
 * name, and passes it to the parent fragment. onAttach takes the callback from the parent
 * fragment, and initContent reads the arguments bundle, builds the title and wires the text field.
 * Both the send button and the keyboard's submit actions go through onPositiveClick, which hands
 * the target uid, the message and the send channel to the callback and then closes the popup.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.utils.KeyboardUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;

public class ApplyMessageFragment extends PopupFragment {
    String mUid;
    String targetFaceUid;
    String targetNickname;
    int sendChannel;
    /**
     * Picks where the sender's display name comes from: true uses the user id and nickname passed
     * in the arguments, false looks the name up in the current account.
     */
    boolean ifRegisterApply = false;
    String userFaceuId;
    String userNickname;

    ApplyMessageCallback applyMessageCallback;
    EditText messageEdit;
    Button clearButton;

    public static final String ARG_TARGET_UID = "target uid";
    public static final String ARG_TARGET_FACE_UID = "target faceuid";
    public static final String ARG_TARGET_NICKNAME = "target nickname";
    public static final String ARG_SEND_CHANNEL = "send channel";
    public static final String ARG_IF_REGISTER_APPLY = "if_register_apply";
    public static final String ARG_USER_FACEU_ID = "user_faceu_id";
    public static final String ARG_USER_NICKNAME = "user_nickname";

    /**
     * The channel value is copied from the arguments to the callback unchanged; nothing in this
     * class branches on it.
     */
    public static final int SEND_CHANNEL_0 = 0;
    public static final int SEND_CHANNEL_1 = 1;
    public static final int SEND_CHANNEL_2 = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The parent fragment must implement ApplyMessageCallback. If it doesn't, the
            // ClassCastException is logged and the callback stays null. A null parent casts to
            // null. In both cases onPositiveClick skips the callback and only closes.
            applyMessageCallback = (ApplyMessageCallback) getParentFragment();
        } catch (Exception ex) {
            Logger.e("onAttach error", ex.toString());
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_applymsg_fragment;
    }

    @Override
    protected void initContent(FrameLayout layout) {
        // The fragment must be created with an arguments bundle. Missing string keys give null
        // here, and a missing channel gives 0, which is SEND_CHANNEL_0.
        mUid = getArguments().getString(ARG_TARGET_UID);
        targetFaceUid = getArguments().getString(ARG_TARGET_FACE_UID);
        targetNickname = getArguments().getString(ARG_TARGET_NICKNAME);
        sendChannel = getArguments().getInt(ARG_SEND_CHANNEL);
        ifRegisterApply = getArguments().getBoolean(ARG_IF_REGISTER_APPLY, false);
        userFaceuId = getArguments().getString(ARG_USER_FACEU_ID, "");
        userNickname = getArguments().getString(ARG_USER_NICKNAME, "");

        messageEdit = (EditText) layout.findViewById(R.id.et_apply_message);
        clearButton = (Button) layout.findViewById(R.id.btn_apply_msg_clear);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageEdit.setText("");
            }
        });

        String target;
        // The nickname wins when it is non-empty. For example, an empty nickname with face uid
        // "abc" shows "abc" in the title.
        if (!StringUtils.isEmpty(targetNickname)) {
            target = targetNickname;
        } else target = targetFaceUid;
        target = "<font color=\"#a18cd1\">" + target + "</font>";
        // Html.fromHtml turns the font tags into colored spans, so the target name is highlighted
        // between two fixed black text pieces.
        String titleText = "<font color=\"#000000\">给 </font>" + target + "<font color=\"#000000\"> 发送好友申请</font>";
        setTitle(Html.fromHtml(titleText));

        String myNickName;
        // In the register flow the user id is the fallback and a non-empty nickname replaces it.
        // Otherwise the name comes from the stored contact entry for the logged-in uid.
        if(ifRegisterApply) {
            myNickName = userFaceuId;

            if(!StringUtils.isEmpty(userNickname)) {
                myNickName = userNickname;
            }
        } else {
            myNickName = AppEnvironment.getInstance().getAccount().getUserInfoStorage()
                    .getContact(AppEnvironment.getInstance().getAccount().getUid()).getNickname();
        }
        messageEdit.setText("我是" + myNickName);
        // Puts the cursor after the prefilled text so that typing continues the sentence.
        messageEdit.setSelection(messageEdit.getText().length());

        messageEdit.setOnFocusChangeListener(focusChangeListener);
        // The focus listener is attached first so that this focus request fires it and raises the
        // keyboard.
        messageEdit.requestFocus();
        messageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Any of these four action codes submits the message, so the keyboard's action key
                // behaves like the send button.
                if (id == EditorInfo.IME_ACTION_DONE ||
                        id == EditorInfo.IME_ACTION_NEXT ||
                        id == EditorInfo.IME_ACTION_NONE ||
                        id == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    onPositiveClick();
                }
                return false;
            }
        });
        // Limits the message length through the shared watcher, using a limit of 20.
        messageEdit.addTextChangedListener(com.lemon.faceu.common.utils.EditTextUtils.createLengthWatcher(messageEdit, 20));

        setNegativeText(getString(R.string.str_cancel));
        setPositiveText(getString(R.string.str_settings_send_feedback));
    }

    @Override
    protected void onNegativeClick() {
        KeyboardUtils.hideKeyboard(getActivity(), messageEdit);
        finish();
    }

    @Override
    protected void onPositiveClick() {
        // The text is read before the keyboard is hidden and the popup is finished. finish runs
        // whether or not a callback exists.
        String message = messageEdit.getText().toString();
        KeyboardUtils.hideKeyboard(getActivity(), messageEdit);

        if (applyMessageCallback != null) {
            applyMessageCallback.onApplyMessage(mUid, message, sendChannel);
        }
        finish();
    }

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                // Posting defers showKeyboard to a later turn of the current thread's message
                // queue instead of running it inside the focus callback itself.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showKeyboard(messageEdit);
                    }
                });
            }
        }
    };

    /**
     * Implemented by the parent fragment and looked up in onAttach.
     */
    public interface ApplyMessageCallback {
        void onApplyMessage(String uid, String message, int sendChannel);
    }
}
