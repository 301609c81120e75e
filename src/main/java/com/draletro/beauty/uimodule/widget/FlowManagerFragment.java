/*
 * Hosts a chain of PullDownChildFragment pages in one child container, keeping earlier pages on
 * its own stack. onCreateView builds the first page from the "class" and "extra_data" arguments.
 * onChildSwitched pushes the old page and adds a new one, while onChildHidden pops back and
 * finishes the flow once the stack is empty. setConfig morphs a white view from the content area
 * onto a confirm panel while dimming the root. A button tap plays the reverse, and its end
 * listener uses isOkClicked and the stored config to hide or restore the page. Child shown and
 * dismissed events go to a FlowListener.
 */
package com.draletro.beauty.uimodule.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.draletro.beauty.uimodule.statusbar.StatusBarCompat;

import java.util.Stack;

/**
 * 特性：
 * 1. 自己维护PullDownChildFragment栈。
 * 2. 切换child时自己维护动画状态。
 *
 */

public class FlowManagerFragment extends BaseFragment implements PullDownChildFragment.ParentCallback {
    static final String TAG = "FlowManagerFragmentlic ";

    /**
     * 关闭背景蒙版
     */
    public static final String HIDE_SHADOW_KEY= "hide_shadow";
    public static final int ANIM_DURATION = 300;
    /**
     * Computed once, when the class loads, from the application context. The animators scale it by
     * the animation progress.
     */
    public static final int CORNER_RADIUS = StringUtils.dip2px(AppEnvironment.getInstance().getContext(),
                10);

    public interface FlowListener {
        /**
         * onChildShown时回调true，onChildDismissed时回调false
         */
        void onConfirmResult(boolean confirm);
    }
    FlowListener listener;
    /**
     * Holds the pages beneath the current one, most recent on top; currentPage itself is never
     * pushed while it is current.
     */
    Stack<PullDownChildFragment> pageStack = new Stack<>();
    PullDownChildFragment currentPage;
    RelativeLayout rootLayout;
    View contentLayout;
    View backgroundView;

    LinearLayout confirmLayout;
    View promptDivider;
    TextView promptView;
    Button okButton;
    Button cancelButton;
    View rootView;
    /**
     * Set by the tapped button and read by closeAnimListener to choose the OK or cancel branch.
     */
    boolean isOkClicked = false;
    /**
     * Config of the confirm panel on screen. setConfig sets it and the close animation clears it,
     * so the buttons are only meant to be tapped while a panel is up; the cancel listener
     * dereferences it.
     */
    PullDownChildFragment.PopupConfig pendingParams;
    GradientDrawable backgroundDrawable;

    /**
     * contentSize holds the content area size captured in setConfig. scaleFactor holds the
     * panel-to-content ratio, which the animators use to undo the scale on corner radii.
     */
    Point contentSize = new Point();
    PointF scaleFactor = new PointF();

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host does not implement FlowListener. A parent
        // fragment takes precedence over the activity.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            listener = (FlowListener) parentFragment;
        } else {
            listener = (FlowListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flow_manager,
                container, false);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_flow_manager_root_ctn);
        // Consumes every touch on the root so nothing beneath the flow reacts while it is shown.
        rootView.setOnTouchListener(blockTouchListener);
        Bundle bundle = getArguments();
        // The page class needs an accessible no-argument constructor for newInstance; failures are
        // rethrown as RuntimeException.
        Class<PullDownChildFragment> classz = (Class) bundle.getSerializable("class");
        Bundle param = bundle.getBundle("extra_data");
        if (bundle.getBoolean(HIDE_SHADOW_KEY, false)) {
            // Resource id 0 removes the root's background.
            rootLayout.setBackgroundResource(0);
        }
        boolean hideStatusBar = bundle.getBoolean("hide_status_bar", false);
        StatusBarCompat.setStatusBarDarkMode(hideStatusBar);

        try {
            PullDownChildFragment ctn = classz.newInstance();
            if (param != null) {
                ctn.setArguments(param);
            }
            // The first page goes through the same path as later ones, with no old page to push.
            // The transaction is committed asynchronously, so the page's views are created after
            // the lookups below.
            onChildSwitched(false, null, ctn);
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("new Instance failed,  " + e.getMessage());
        } catch (IllegalAccessException e) {
            throw new RuntimeException("new Instantce failed,  " + e.getMessage());
        }

        contentLayout = rootView.findViewById(R.id.rl_flow_manager_content);
        backgroundView = rootView.findViewById(R.id.v_anim_background);
        confirmLayout = (LinearLayout) rootView.findViewById(R.id.ll_flow_manager_confirm_ctn);
        promptView = (TextView) confirmLayout.findViewById(R.id.tv_flow_manager_content);
        okButton = (Button) confirmLayout.findViewById(R.id.btn_flow_manager_ok);
        cancelButton = (Button) confirmLayout.findViewById(R.id.btn_flow_manager_cancel);
        promptDivider = confirmLayout.findViewById(R.id.v_prompt_divider);

        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        // A single white rectangle drawn on backgroundView during both animations; only its corner
        // radii change per frame.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(Color.WHITE);

        return rootView;
    }

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isOkClicked = true;
            hideConfirm();
        }
    };


    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isOkClicked = false;
            // Drops the positive listener before closing; the cancel branch of closeAnimListener
            // calls negativeListener.
            pendingParams.positiveListener = null;
            hideConfirm();
        }
    };

    /**
     * 回复 | ok，cancel的时候区分处理
     */
    Animation.AnimationListener closeAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isOkClicked) {
                // With autoDismiss, the current page is told to hide and the white background view
                // stays as the animation left it. Otherwise the background view is removed and the
                // page is left as it is.
                if (pendingParams.autoDismiss) {
                    currentPage.setVisible(false);
                } else {
                    backgroundView.setBackgroundDrawable(null);
                    backgroundView.setVisibility(View.GONE);
                }
                if (pendingParams.positiveListener != null) {
                    pendingParams.positiveListener.onClick(null);
                }
            } else {
                // 相当于恢复
                currentPage.setVisible(true);
                backgroundView.setBackgroundDrawable(null);
                backgroundView.setVisibility(View.GONE);
                if (pendingParams.negativeListener != null) {
                    pendingParams.negativeListener.onClick(null);
                }
            }
            // Both branches re-show the content area hidden in setConfig and clear the config,
            // ending the confirm cycle.
            contentLayout.setVisibility(View.VISIBLE);
            pendingParams = null;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    void hideConfirm() {
        AnimationSet animationSet = new AnimationSet(false);
        // The reverse of the opening scale: it starts at the panel-to-content ratio and returns to
        // 1. The 6dp taken off the height matches the height given to backgroundView in setConfig.
        // Pivot type ABSOLUTE with 0.5f puts the pivot half a pixel from the view's top-left
        // corner, so the translation alone decides where the scaled view sits.
        ScaleAnimation scaleAnim = new ScaleAnimation(
                confirmLayout.getWidth() * 1f / contentLayout.getWidth(), 1f, // width
                (confirmLayout.getHeight())
                        * 1f / (contentLayout.getHeight() - StringUtils.dip2px(getActivity(), 6)), 1f, // height
                ScaleAnimation.ABSOLUTE, 0.5f,
                ScaleAnimation.ABSOLUTE, 0.5f);
        animationSet.addAnimation(scaleAnim);

        // Starts offset by the panel's position and moves back to no offset.
        TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, confirmLayout.getX()
                , TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, confirmLayout.getY(),
                TranslateAnimation.ABSOLUTE, 0);
        animationSet.addAnimation(translateAnim);

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        alphaAnimator.setDuration(ANIM_DURATION);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // Dims the root with black whose alpha byte is val * 143. At the start this is 143
                // << 24 = 0x8F000000, falling to fully transparent at the end.
                rootView.setBackgroundColor(((int) (val * 143)) << 24);
                // Radii are divided by the scale factors because the drawable sits inside the
                // scaled view. With CORNER_RADIUS at 30 px and a width factor of 0.6, 50 px is
                // drawn and 30 px appears on screen.
                float radius = val * CORNER_RADIUS;
                backgroundDrawable.setCornerRadii(new float[]{
                        radius / scaleFactor.x, radius / scaleFactor.y,
                        radius / scaleFactor.x, radius / scaleFactor.y,
                        radius / scaleFactor.x, radius / scaleFactor.y,
                        radius / scaleFactor.x, radius / scaleFactor.y
                });
                backgroundView.setBackgroundDrawable(backgroundDrawable);

            }
        });
        animationSet.setDuration(ANIM_DURATION);
        animationSet.setAnimationListener(closeAnimListener);
        // fillAfter keeps the final transform applied after the animation ends.
        animationSet.setFillAfter(true);

        // The real panel is hidden while the white view plays the morph in reverse.
        confirmLayout.setVisibility(View.INVISIBLE);
        alphaAnimator.start();
        backgroundView.setVisibility(View.VISIBLE);
        backgroundView.startAnimation(animationSet);
    }


    @Override
    public void setConfig(PullDownChildFragment.PopupConfig config) {
        // Must run after layout, because the sizes below come from getWidth/getHeight. A zero
        // content width makes the float ratios infinite or NaN rather than throwing.
        pendingParams = config;

        // negativeText fills the prompt line, title labels okButton, and positiveText labels
        // cancelButton. An empty value hides that element: the prompt keeps its space (INVISIBLE)
        // and the buttons collapse (GONE).
        if (!StringUtils.isNullOrEmpty(config.negativeText)) {
            promptView.setText(config.negativeText);
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.INVISIBLE);
        }

        if (!StringUtils.isNullOrEmpty(config.title)) {
            okButton.setText(config.title);
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }

        if (!StringUtils.isNullOrEmpty(config.positiveText)) {
            cancelButton.setText(config.positiveText);
            cancelButton.setVisibility(View.VISIBLE);
            // The divider is shown only together with cancelButton.
            promptDivider.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            promptDivider.setVisibility(View.INVISIBLE);
        }

        contentSize.x = contentLayout.getWidth();
        contentSize.y = contentLayout.getHeight();
        AnimationSet animationSet = new AnimationSet(false);
        // Example: a 1000 x 806 px content area, a density where 6dp is 6 px and a 600 x 200 px
        // panel scale from 1 to 0.6 horizontally and from 1 to 200 / 800 = 0.25 vertically.
        ScaleAnimation scaleAnim = new ScaleAnimation(
                1f, confirmLayout.getWidth() * 1f / contentLayout.getWidth(), // width
                1f, (confirmLayout.getHeight())
                * 1f / (contentLayout.getHeight() - StringUtils.dip2px(getActivity(), 6)),
                ScaleAnimation.ABSOLUTE, 0.5f,
                ScaleAnimation.ABSOLUTE, 0.5f);
        animationSet.addAnimation(scaleAnim);

        // Moves from the content area's position to the panel's; with the near-origin pivot, the
        // white rectangle lands exactly on the panel.
        TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, contentLayout.getX()
                ,   TranslateAnimation.ABSOLUTE, confirmLayout.getX(),
                TranslateAnimation.ABSOLUTE, (contentLayout.getY()),
                TranslateAnimation.ABSOLUTE, confirmLayout.getY());

        animationSet.addAnimation(translateAnim);

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaAnimator.setDuration(ANIM_DURATION);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // The same dimming as in hideConfirm, rising from transparent to alpha 143.
                rootView.setBackgroundColor(((int) (val * 143)) << 24);

                float radius = val * CORNER_RADIUS;
                backgroundDrawable.setCornerRadii(new float[]{
                        radius / scaleFactor.x, radius / scaleFactor.y,
                        radius / scaleFactor.x, radius / scaleFactor.y,
                        radius / scaleFactor.x, radius / scaleFactor.y,
                        radius / scaleFactor.x, radius / scaleFactor.y
                });
                backgroundView.setBackgroundDrawable(backgroundDrawable);
            }
        });
        animationSet.setDuration(ANIM_DURATION);
        animationSet.setAnimationListener(showAnimListener);
        animationSet.setFillAfter(true);

        // Set before the alpha animator starts, so its first frame already uses this panel's
        // ratios; hideConfirm reuses them.
        scaleFactor.set(confirmLayout.getWidth() * 1f / contentLayout.getWidth(),
                confirmLayout.getHeight() * 1f / (contentLayout.getHeight() - StringUtils.dip2px(getActivity(), 6)));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        params.width = contentSize.x;
        // The white view covers the content area minus 6dp, the same height the scale ratios
        // divide by.
        params.height = contentSize.y - StringUtils.dip2px(getActivity(), 6);
        backgroundView.setLayoutParams(params);
        backgroundView.setBackgroundColor(0xFFFFFFFF);
        // The real page is hidden during the morph; the end listener of the close animation shows
        // it again.
        contentLayout.setVisibility(View.INVISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        alphaAnimator.start();
        backgroundView.startAnimation(animationSet);
    }

    Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The panel appears only after the morph has finished, when the white view is removed.
            backgroundView.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    @Override
    public void onChildShown() {
        listener.onConfirmResult(true);
    }

    @Override
    public void onChildDismissed() {
        listener.onConfirmResult(false);
    }

    @Override
    public void onChildSwitched(boolean clearStack, PullDownChildFragment oldPage, PullDownChildFragment newPage) {
        if (clearStack) {
            // clearStack finishes every stacked page before the old page is pushed, so after a
            // clearing switch the stack holds at most the old page.
            while (pageStack.size() > 0) {
                pageStack.pop().finish();
            }
        }
        if (oldPage != null) {
            // The old page stays added to the container; onChildViewCreated hides it once the new
            // page's view exists.
            pageStack.push(oldPage);
        }

        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.add(R.id.rl_flow_manager_content, newPage);
        // Each page also goes on the child fragment manager's back stack, tagged by its
        // toString().
        trans.addToBackStack(newPage.toString());
        trans.commit();
        // Updated immediately, although commit() runs the transaction later.
        currentPage = newPage;
    }

    @Override
    public void onChildViewCreated() {
        // Hides the page just below the new one and clears any white background left by an
        // autoDismiss confirm.
        if (pageStack.size() != 0) {
            pageStack.peek().setVisible(false);
        }
        backgroundView.setVisibility(View.GONE);
        backgroundView.setBackgroundDrawable(null);
    }

    @Override
    public void onChildHidden() {
        // Example: showing pages A, B and C in turn leaves A and B stacked. Hiding C re-shows B,
        // hiding B re-shows A, and hiding A finishes the whole fragment.
        if (pageStack.size() == 0) {
            currentPage = null;
            finish();
        } else {
            PullDownChildFragment ctn = pageStack.pop();
            ctn.setVisible(true);
            currentPage = ctn;
        }
    }

    View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    @Override
    protected boolean isFlowManager() {
        return true;
    }
}
