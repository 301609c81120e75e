/*
 * Base class for prompt dialogs configured through fragment arguments. onCreateView inflates the
 * prompt layout and binds the title, subtitle, buttons, divider and spinner. It then reads the
 * *_KEY entries from getArguments to fill them in and to decide on the entry animation and the
 * button row. The subclass layout is inflated into contentFrame and handed to initContent after
 * this setup, so subclass code can change what the arguments set. Clicks go to the abstract
 * onNegativeClick and onPositiveClick, and the root view consumes touches.
 */
package com.draletro.beauty.uimodule.widget;

import android.os.Bundle;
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
import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * 带提示标题的Fragment，会包括提示Title，SubTitle，正负反馈按钮
 * 根据私有参数来改变Title文字，Subtitle文字，正负反字型加粗，和字体颜色。
 */
public abstract class PromptFragment extends BaseFragment {

    /**
     * Keys for the arguments Bundle read in onCreateView: strings go under the title, subtitle and
     * button keys, booleans under CANCEL_BOLD_KEY and the two NEED_ keys, and a color int under
     * CANCEL_COLOR_KEY.
     */
    public static final String TITLE_KEY = "prompfragment:title";
    public static final String SUB_TITLE_KEY = "prompfragment:sub_title";

    public static final String NEGATIVE_KEY = "promptfragment:negative";
    public static final String CANCEL_BOLD_KEY = "promptfragment:cancel_bold";
    public static final String CANCEL_COLOR_KEY = "promtfragment:cancel_color";
    public static final String POSITIVE_KEY = "promptfragment:positive";

    public static final String NEED_ANIM_KEY = "promptfragment:needanim";
    public static final String NEED_SHOW_BOTTOM_KEY = "promptfragment:needshowbottom";


    TextView titleView;
    TextView subtitleView;
    protected LinearLayout contentLayout;

    /**
     * Row holding both buttons; setButtonsVisible hides or shows it as a whole.
     */
    LinearLayout buttonContainer;

    /**
     * Wraps the positive button; setPositiveButton hides this container rather than the button
     * itself.
     */
    RelativeLayout positiveContainer;
    Button positiveButton;
    Button negativeButton;
    RelativeLayout titleContainer;

    ProgressBar progressBar;

    FrameLayout contentFrame;

    RelativeLayout rootLayout;

    /**
     * Separator that is shown and hidden together with the negative button.
     */
    View dividerView;



    View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onNegativeClick();
        }
    };

    View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPositiveClick();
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
     * 设置反馈按钮的文本，加粗状态，文本颜色
     */
    protected void setNegativeButton(String text, Boolean bold, int color) {
        if (null != negativeButton) {
            // Bold is applied through the paint's fake-bold flag instead of by changing the
            // typeface.
            negativeButton.getPaint().setFakeBoldText(bold);
            negativeButton.setText(text);
            // The color argument only chooses between two selector resources: a value equal to
            // R.color.app_color gives text_color_selector, and any other value gives
            // hint_text_color_selector. The raw color is applied only if loading the selector
            // throws.
            if (color == getResources().getColor(R.color.app_color)) {
                try {
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
                } catch (Exception e) {
                    negativeButton.setTextColor(color);
                }
            } else {
                try {
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.hint_text_color_selector));
                } catch (Exception e) {
                    negativeButton.setTextColor(color);
                }
            }
            // Empty or null text hides the divider as well, so a lone positive button has no
            // separator beside it.
            if (StringUtils.isEmpty(text)) {
                negativeButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置正反馈按钮的文案，并隐藏进度条
     */
    protected void setPositiveButton(String text) {
        if (null != positiveButton) {
            positiveButton.setText(text);
            if (StringUtils.isEmpty(text)) {
                // Hiding the container removes the positive button's whole slot from the row.
                positiveContainer.setVisibility(View.GONE);
            } else {
                positiveContainer.setVisibility(View.VISIBLE);
            }
            // Each call sets the spinner to INVISIBLE but leaves the positive button's own
            // visibility unchanged.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the button's space, so the row does not resize while the spinner shows; only
     * progressBar is null-checked, so both views must already be bound.
     */
    public void showPositiveProgress() {
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置 Title和 SubTitle 的文案
     */
    protected void setTitleAndSubtitle(String title, String subtitle) {
        // Checks titleContainer but also writes to titleView and subtitleView, which onCreateView
        // binds at the same time.
        if (null != titleContainer) {
            titleView.setText(title);
            subtitleView.setText(subtitle);
            // An empty or null subtitle hides only the subtitle view, while an empty or null title
            // hides the whole title container.
            if (StringUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(title)) {
                titleContainer.setVisibility(View.GONE);
            } else {
                titleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setButtonsVisible(boolean visible) {
        buttonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * 设置是否使用半透明背景
     */
    public void setTranslucentBackground(boolean enable) {
        // Switches the root background between the translucent prompt color and fully transparent;
        // it needs rootLayout from onCreateView.
        if (enable) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.prompt_translucent_background));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View umTarget = inflater.inflate(R.layout.layout_prompt_fragment, container, false);
        titleContainer = (RelativeLayout)umTarget.findViewById(R.id.rl_prompt_dialog_title_ctn);
        rootLayout = (RelativeLayout)umTarget.findViewById(R.id.rl_prompt_fragment_ctn);
        titleView = (TextView) umTarget.findViewById(R.id.tv_prompt_dialog_title);
        subtitleView = (TextView) umTarget.findViewById(R.id.tv_prompt_dialog_subtitle);
        contentFrame = (FrameLayout) umTarget.findViewById(R.id.fl_prompt_content);
        negativeButton = (Button) umTarget.findViewById(R.id.btn_negative);
        positiveButton = (Button) umTarget.findViewById(R.id.btn_positive);
        dividerView = umTarget.findViewById(R.id.v_prompt_divider);
        positiveContainer = (RelativeLayout)umTarget.findViewById(R.id.rl_prompt_ok_container);
        contentLayout = (LinearLayout)umTarget.findViewById(R.id.ll_prompt_fragment_content);
        progressBar = (ProgressBar)umTarget.findViewById(R.id.pb_progressing);
        buttonContainer = (LinearLayout)umTarget.findViewById(R.id.ll_negative_and_positive);

        // The root consumes every touch, so taps on the dialog's backdrop never reach views behind
        // it.
        rootLayout.setOnTouchListener(blockTouchListener);
        negativeButton.setOnClickListener(negativeClickListener);
        positiveButton.setOnClickListener(positiveClickListener);

        // 从参数中读取标题、按钮等配置
        Bundle args = getArguments();
        // With no arguments the dialog still animates in, and the setters are skipped, so the
        // layout's own defaults stay in place.
        boolean anim = true;
        if (null != args) {
            setTitleAndSubtitle(args.getString(TITLE_KEY), args.getString(SUB_TITLE_KEY));
            // Missing keys read as a null string, false for bold and 0 for color, so a negative
            // button with no text ends up hidden along with the divider.
            setNegativeButton(args.getString(NEGATIVE_KEY), args.getBoolean(CANCEL_BOLD_KEY), args.getInt(CANCEL_COLOR_KEY));
            setPositiveButton(args.getString(POSITIVE_KEY));
            // Both flags default to true when their keys are missing, unlike CANCEL_BOLD_KEY,
            // which defaults to false.
            anim = args.getBoolean(NEED_ANIM_KEY, true);
            setButtonsVisible(args.getBoolean(NEED_SHOW_BOTTOM_KEY, true));
        }

        // Inflated after the argument setters have run, and initContent runs after that, so
        // subclass code sees the header and buttons already configured.
        if (getContentLayoutId() > 0) {
            inflater.inflate(getContentLayoutId(), contentFrame, true);
        }

        initContent(contentFrame);
        if (anim) {
            Animation animation = AnimationUtils.loadAnimation(umTarget.getContext(), R.anim.anim_dialog_popup_in);
            // Animates the whole inflated view, not only the content panel.
            umTarget.setAnimation(animation);
        }
        return umTarget;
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
