/*
 * Base for child fragments that a parent fragment shows as a pull-down panel. onCreateView
 * inflates a shared layout with a status-bar spacer, title, buttons and spinner, nests the
 * subclass layout in it, and calls initContent. It then notifies the parent through
 * ParentCallback, which the parent fragment must implement because getParentFragment is cast to
 * it. PopupConfig carries a title, button texts and listeners for the parent to use. finish pops
 * the parent's child back stack rather than closing an activity.
 */
package com.draletro.beauty.uimodule.widget;

import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.lazy.BaseChildFragment;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * 下拉式的子Fragment，提供普通的标题，正反馈文本和返馈文本的布局与样式
 * 填充标题和反馈文案可以在onViewCreated中进行。
 */
public abstract class PullDownChildFragment extends BaseChildFragment {

    static final String TAG = "PullDownChildFragment";

    TextView titleView;
    RelativeLayout titleContainer;
    Button positiveButton;
    Button negativeButton;
    ProgressBar progressBar;

    /**
     * Root of the inflated layout, set in onCreateView and used afterwards by setVisible.
     */
    protected RelativeLayout rootLayout;

    /**
     * 用于和父Fragment之间通讯
     */
    public interface ParentCallback {
        // 刚创立View的时候调用
        void onChildViewCreated();
        // 显示
        void onChildShown();
        // 隐藏
        void onChildHidden();
        // 切换了Child
        void onChildSwitched(boolean forward, PullDownChildFragment from, PullDownChildFragment to);
        // 关闭了该Child
        void onChildDismissed();
        // 设置Config
        void setConfig(PopupConfig config);
    }

    /**
     * 传给父Fragment的标题与按钮配置
     */
    public static class PopupConfig {
        /**
         * Plain data holder with public fields: autoDismiss starts false and the reference fields
         * start null until the caller sets them.
         */
        public String title;
        public String positiveText;
        public android.view.View.OnClickListener positiveListener;
        public String negativeText;
        public android.view.View.OnClickListener negativeListener;
        public boolean autoDismiss = false;
    }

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

    /**
     * 正按钮转为转圈圈的状态
     */
    protected void showProgressing() {
        // GONE removes the button from the layout while the spinner shows; setPositiveText leaves
        // this state alone.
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
            // While the spinner is visible only the text changes, so a label update during
            // progress does not bring the button back; hideProgressing later shows the button
            // whatever its text is.
            if (progressBar.getVisibility() != View.VISIBLE) {
                if (StringUtils.isEmpty(text)) {
                    positiveButton.setVisibility(View.GONE);
                } else {
                    positiveButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 设置标题文本
     */
    protected void setTitleText(String text) {
        if (null != titleView) {
            titleView.setText(text);
            // Empty or null text hides the whole title container.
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
            // Only null hides the title; an empty Spanned keeps it visible.
            if (title == null) {
                titleContainer.setVisibility(View.GONE);
            } else {
                titleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 标题做一个动画
     */
    protected void playTitleAnimation() {
        if (null != titleView) {
            // The animation is loaded through getActivity, so this needs the fragment to be
            // attached.
            Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_title_in);
            titleView.startAnimation(inAnimation);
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
        return positiveButton.isEnabled();
    }

    /**
     * 使用 layout_child_pull_down_fragment 布局，加载子类的布局到 contentFrame 上
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_child_pull_down_fragment, container, false);
        // Sizes the status-bar spacer before any other view is bound.
        adjustFakeStatusBar(rootLayout);
        RelativeLayout contentFrame = (RelativeLayout)rootLayout.findViewById(R.id.fl_child_pull_down_fragment_ctn);
        // Only -1 means there is no layout, unlike PopupFragment, which skips any id of 0 or less.
        if (-1 != getContentLayoutId()) {
            inflater.inflate(getContentLayoutId(), contentFrame, true);
        }

        negativeButton = (Button)rootLayout.findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(negativeClickListener);
        positiveButton = (Button) rootLayout.findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(positiveClickListener);
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.pb_progressing);
        // The spinner starts hidden, so the positive button is the initial state.
        progressBar.setVisibility(View.GONE);
        titleContainer = (RelativeLayout)rootLayout.findViewById(R.id.rl_child_pull_down_fragment_title_ctn);
        titleView = (TextView) rootLayout.findViewById(R.id.tv_child_pull_down_fragment_title);

        initContent(contentFrame);
        // Throws ClassCastException if the parent fragment does not implement ParentCallback; the
        // parent is told only after initContent has finished.
        ParentCallback callback = (ParentCallback) getParentFragment();
        callback.onChildViewCreated();
        return rootLayout;
    }

    /**
     * 设置可见性
     */
    public void setVisible(boolean visible) {
        // INVISIBLE keeps the panel's layout space, so hiding it does not shift the views around
        // it.
        rootLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 从父Fragment的子Fragment栈中弹出
     */
    public void finish() {
        // When the fragment is no longer attached to an activity, this only logs and returns.
        if (null == getActivity()) {
            Logger.e(TAG, "parent activity is null, it should be not attached to activity");
            return;
        }

        // popBackStack is asynchronous and reverses whatever transaction is on top of the parent's
        // child back stack.
        getParentFragment().getChildFragmentManager().popBackStack();
    }

  protected void adjustFakeStatusBar(View rootView) {
        // The spacer is given exactly the status bar height reported by StringUtils; the cast
        // below requires the spacer's parent in the layout to be a RelativeLayout.
        int statusBarHeight = StringUtils.getStatusBarHeight(rootView.getContext());
        View fakeStatusBarView = rootView.findViewById(R.id.pull_down_fake_status_bar);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)fakeStatusBarView.getLayoutParams();
        params.height = statusBarHeight;
        fakeStatusBarView.setLayoutParams(params);
    }

  protected void hideFakeStatusBar(View rootView) {
        View fakeStatusBarView = rootView.findViewById(R.id.pull_down_fake_status_bar);
        // INVISIBLE hides the spacer but keeps its height, so the rest of the layout does not move
        // up.
        fakeStatusBarView.setVisibility(View.INVISIBLE);
    }

    /**
     * 提供子类可以自定义的 contentFrame
     */
    protected abstract void initContent(View contentFrame);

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
}
