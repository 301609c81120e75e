/*
 * Base class for modal popups. onCreateView inflates a shared frame holding a title, negative and
 * positive buttons and a progress spinner, nests the subclass's own layout inside it, and passes
 * that frame to initContent. Button clicks go to the abstract onNegativeClick and onPositiveClick,
 * and the text setters show or hide each part depending on whether it has text. The setters and
 * progress methods use views bound in onCreateView, so the ones without a null check must only be
 * called after it has run. finish plays an exit animation on the content panel and calls
 * finishDirectly only once that animation ends.
 */
package com.draletro.beauty.uimodule.widget;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * 弹出式Fragment，提供普通的标题，正反馈文本和返馈文本的布局与样式
 * 填充标题和反馈文案可以在onViewCreated中进行。
 */
public abstract class PopupFragment extends BaseFragment {
    static final String TAG = "PopupFragment";

    LinearLayout contentLayout;
    RelativeLayout titleContainer;
    TextView titleView;
    Button positiveButton;
    Button negativeButton;
    ProgressBar progressBar;

    /**
     * Forwards positive button clicks to the subclass hook; onCreateView attaches it to the
     * button.
     */
    View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPositiveClick();
        }
    };

    View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onNegativeClick();
        }
    };

    // 为防止点击穿透，设置一个拦截touch事件的OnTouchListener
    View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * 正按钮转为转圈圈的状态
     */
    protected void showProgressing() {
        positiveButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 正按钮从转圈圈的状态退出
     */
    protected void hideProgressing() {
        progressBar.setVisibility(View.GONE);
        positiveButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置反馈按钮的文案
     */
    protected void setNegativeText(String text) {
        if (null != negativeButton) {
            negativeButton.setText(text);
            // Empty or null text removes the button entirely, so passing an empty negative text
            // leaves a popup with a single button.
            if (StringUtils.isEmpty(text)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置正反馈按钮的文案
     */
    protected void setPositiveText(String text) {
        if (null != positiveButton) {
            positiveButton.setText(text);
            if (StringUtils.isEmpty(text)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置标题文本
     */
    protected void setTitleText(String text) {
        if (null != titleView) {
            titleView.setText(text);
            // Empty or null text hides the whole title container, not just the text view.
            if (StringUtils.isEmpty(text)) {
                titleContainer.setVisibility(View.GONE);
            } else {
                titleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置标题文本
     */
    protected void setTitle(Spanned title) {
        if (null != titleView) {
            titleView.setText(title);
            // Only null hides the title; an empty Spanned still leaves the container visible,
            // unlike setTitleText.
            if (title == null) {
                titleContainer.setVisibility(View.GONE);
            } else {
                titleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置确认按钮的启用
     */
    protected void setPositiveEnabled(boolean enable) {
        if (null != positiveButton) {
            positiveButton.setEnabled(enable);
        }
    }

    /**
     * 是否能点击
     */
    public boolean isPositiveEnabled() {
        // Reads the button directly with no null check, so this relies on onCreateView having run.
        return positiveButton.isEnabled();
    }

    /**
     * 创建进入动画
     */
    public Animation createEnterAnimation() {
        // Subclasses can override this to change the animation that onCreateView attaches to the
        // content panel.
        return AnimationUtils.loadAnimation(getActivity(), R.anim.anim_popup_in);
    }

    /**
     * 使用 layout_popup_fragment 布局，加载子类的布局到 contentFrame 上
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup umTarget = (ViewGroup)inflater.inflate(R.layout.layout_popup_fragment, container, false);
        contentLayout = (LinearLayout)umTarget.findViewById(R.id.rl_popup_fragment_content);
        FrameLayout contentFrame = (FrameLayout)umTarget.findViewById(R.id.fl_popup_fragment_ctn);
        // An id of 0 or less means there is no layout file, and the subclass builds its content in
        // initContent instead.
        if (getContentLayoutId() > 0) {
            inflater.inflate(getContentLayoutId(), contentFrame, true);
        }

        negativeButton = (Button)umTarget.findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(negativeClickListener);
        positiveButton = (Button)umTarget.findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(positiveClickListener);
        progressBar = (ProgressBar)umTarget.findViewById(R.id.pb_progressing);
        // The spinner starts hidden, so the positive button is shown until showProgressing is
        // called.
        progressBar.setVisibility(View.GONE);
        titleContainer = (RelativeLayout)umTarget.findViewById(R.id.rl_popup_fragment_title_ctn);
        titleView = (TextView)umTarget.findViewById(R.id.tv_popup_fragment_title);
        // Touches that land on this container are consumed there and never reach views underneath
        // the popup.
        umTarget.findViewById(R.id.rl_popup_fragment_ctn).setOnTouchListener(blockTouchListener);

        // initContent runs after every view field is bound, so subclasses can call the text
        // setters from it.
        initContent(contentFrame);
        Animation animation = createEnterAnimation();
        // setAnimation attaches the animation so that it runs when the panel is first drawn,
        // rather than starting it at once.
        contentLayout.setAnimation(animation);

        if (isDimBackground()) {
            umTarget.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_seventy_percent));
        }
        return umTarget;
    }

    /**
     * 是否需要背景阴影
     */
    public boolean isDimBackground() {
        return false;
    }

    /**
     * 播放离开动画，结束后再关闭
     */
    @Override
    public void finish() {
        // Loading the exit animation needs a Context, so a detached fragment only logs and returns
        // without closing.
        if (null == getActivity()) {
            Logger.e(TAG, "call finish after been detach");
            return ;
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_popup_out);
        // Keeps the panel on the last frame of the exit animation, so it does not snap back before
        // finishDirectly removes it.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the only place the close happens, so the popup closes only when the exit
                // animation actually reaches its end.
                finishDirectly();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentLayout.startAnimation(animation);
    }

    /**
     * 提供子类可以自定义的 contentFrame
     */
    protected abstract void initContent(FrameLayout contentFrame);

    /**
     * 需要子类加载的布局Id
     */
    protected abstract int getContentLayoutId();

    /**
     * 点击反馈按钮所有需要做的
     */
    protected abstract void onNegativeClick();

    /**
     * 点击正反馈按钮所有需要做的
     */
    protected abstract void onPositiveClick();

    @Override
    protected boolean isPopupStyle() {
        return true;
    }
}
