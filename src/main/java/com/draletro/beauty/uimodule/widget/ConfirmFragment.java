/*
 * A PromptFragment whose content is one text line from the CONTENT_KEY argument. It reports its
 * two buttons to a ConfirmListener found at attach time: the parent fragment if there is one,
 * otherwise the activity. A listener returning true keeps the prompt open. Otherwise, and whenever
 * no listener was found, the fragment sets a result code with its own arguments as data and
 * finishes. Further arguments choose the layout and the translucent background.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;

public class ConfirmFragment extends PromptFragment {
    public static final String CONTENT_KEY = "promptfragment:content";
    public static final String HEIGHT_ADAPTION_KEY = "heightSelfAdption";
    public static final String HAS_BACKGROUND_KEY= "hasBackground";

    public interface ConfirmListener {
        /**
         * 正向按钮点击回调
         * @param requestId
         * @return 如果返回true，不会自动关闭prompt, 否则自动关闭
         */
        boolean onPositiveClick(int requestId, final ConfirmFragment confirmFragment);

        /**
         * 反向按钮点击回调
         * @param requestId
         * @return 如果返回true，不会自动关闭prompt， 否则自动关闭
         */
        boolean onNegativeClick(int requestId, final ConfirmFragment confirmFragment);
    }

    ConfirmListener listener;
    TextView contentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parentFrag = getParentFragment();
        // When a parent fragment exists, only that parent is tried. An activity implementing the
        // interface is then ignored, and listener stays null if the parent does not implement it.
        if (parentFrag == null) {
            if (activity instanceof ConfirmListener) {
                listener = (ConfirmListener) activity;
            }
        } else if (parentFrag instanceof ConfirmListener) {
            listener = (ConfirmListener) parentFrag;
        }
    }

    @Override
    protected void initContent(FrameLayout layout) {
        contentView = (TextView) layout.findViewById(R.id.tv_confirm_fragment_content);
        // getArguments() must be non-null here and in getContentLayoutId.
        contentView.setText(getArguments().getCharSequence(CONTENT_KEY));

        // 修改分割线占位器边距
        RelativeLayout.LayoutParams dividerParam = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        // Both divider margins are 30dp converted to pixels for the current activity; dividerView
        // belongs to the base class.
        dividerParam.leftMargin = StringUtils.dip2px(getActivity(), 30);
        dividerParam.rightMargin = StringUtils.dip2px(getActivity(), 30);
        dividerView.setLayoutParams(dividerParam);
        // The background is translucent unless the caller passes false.
        setTranslucentBackground(getArguments().getBoolean(HAS_BACKGROUND_KEY, true));
    }

    @Override
    protected int getContentLayoutId() {
        // Uses the fixed-height layout when the key is absent.
        boolean isAdapitonEnable = getArguments().getBoolean(HEIGHT_ADAPTION_KEY, false);
        if (isAdapitonEnable) {
            return R.layout.layout_confirm_fragment_height_self_adaption;
        }
        return R.layout.layout_confirm_fragment;
    }

    @Override
    protected void onNegativeClick() {
        if (listener == null) {
            // Result code 0 is Activity.RESULT_CANCELED, the counterpart of the RESULT_OK set for
            // the positive button.
            setResult(0, getArguments());
            finish();
            return;
        }
        // When the listener returns true, no result is set and the prompt stays open; closing it
        // is then up to the listener, which receives this fragment.
        if (!listener.onNegativeClick(getRequestId(), this)) {
            setResult(0, getArguments());
            finish();
        }
    }

    @Override
    protected void onPositiveClick() {
        if (listener == null) {
            setResult(Activity.RESULT_OK, getArguments());
            finish();
            return;
        }
        if (!listener.onPositiveClick(getRequestId(), this)) {
            setResult(Activity.RESULT_OK, getArguments());
            finish();
        }
    }
}
