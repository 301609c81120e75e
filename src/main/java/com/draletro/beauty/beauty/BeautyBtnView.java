/*
 * Beauty button for the effect bar: a FrameLayout holding an effects button, a label and a
 * new-effect tip, which passes clicks on to the listener from setOnBtnClickListener. Two
 * setting-storage keys control it: 20051 decides whether the tip can show, and 20032 decides
 * whether the button repeats a jump animation. The first click turns the jump off and writes 0 to
 * 20032, so later instances start with it off. show and hide change visibility through a
 * main-looper Handler and start or stop the jump loop. The loop drives itself: each animation end
 * posts jumpRunnable after 1000 ms, and that runnable restarts the animation while jumping is
 * enabled.
 */
package com.draletro.beauty.beauty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppEnvironment;
import com.draletro.beauty.R;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.effect.EffectBarButton;
import com.draletro.beauty.uimodule.view.EffectsButton;

public class BeautyBtnView extends FrameLayout implements EffectBarButton {
    Context mContext;
    View contentView;
    EffectsButton switchFaceButton;
    TextView switchFaceLabel;
    ImageView newEffectTip;
    View.OnClickListener btnClickListener;
    private boolean hasNewEffect = false;

    private Animation jumpAnimation;
    private boolean jumpAnimEnabled = false;

    Handler handler;
    private boolean tipEnabled;

    public BeautyBtnView(@NonNull Context context) {
        this(context, null);
    }

    public BeautyBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_effect_btn, this);
        switchFaceButton = (EffectsButton) contentView.findViewById(R.id.btn_switch_face);
        switchFaceLabel = (TextView) contentView.findViewById(R.id.tv_switch_face);
        switchFaceLabel.setText(mContext.getString(R.string.str_beauty));
        newEffectTip = (ImageView) contentView.findViewById(R.id.iv_new_effect_tip);
        switchFaceButton.setOnClickEffectButtonListener(effectButtonListener);

        // The tip counts as new only when the stored value is exactly 1; the default 0 hides it.
        hasNewEffect = AppEnvironment.getInstance().getUserData().getSettingStorage().getInt(20051, 0) == 1;
        newEffectTip.setVisibility(hasNewEffect ? VISIBLE : GONE);

        handler = new Handler(Looper.getMainLooper());
        jumpAnimation = AnimationUtils.loadAnimation(FuApplication.getContext().getApplicationContext(), R.anim.anim_face_jump);
        jumpAnimation.setAnimationListener(animationListener);

        tipEnabled = AppEnvironment.getInstance().isTipEnabled();
        // The default is 1, so the jump animation is on until a click has written 0.
        jumpAnimEnabled = (AppEnvironment.getInstance().getUserData().getSettingStorage().getInt(20032, 1) == 1);
    }

    @Override
    public void setOnBtnClickListener(OnClickListener listener) {
        btnClickListener = listener;
    }

    /**
     * The outer listener receives this BeautyBtnView, not the inner button. The click also ends
     * the jump loop and saves that choice.
     */
    EffectsButton.OnEffectClickListener effectButtonListener = new EffectsButton.OnEffectClickListener() {
        @Override
        public void onEffectClick() {
            if (btnClickListener != null) {
                btnClickListener.onClick(BeautyBtnView.this);
            }
            if (jumpAnimEnabled) {
                cancelJumpAnimation();
                switchFaceButton.clearAnimation();
                jumpAnimEnabled = false;
                AppEnvironment.getInstance().getUserData().getSettingStorage().setInt(20032, 0);
            }
        }
    };

    /**
     * Clearing the listener stops onAnimationEnd from scheduling another jump, and removeCallbacks
     * drops a restart that is already queued.
     */
    private void cancelJumpAnimation() {
        jumpAnimation.setAnimationListener(null);
        handler.removeCallbacks(jumpRunnable);
    }

    /**
     * Visibility is set through a posted runnable, so hide can cancel a pending show with
     * removeCallbacks.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
        }
    };
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Waits 1000 ms between jumps, so the animation repeats as long as the listener stays
            // attached.
            handler.postDelayed(jumpRunnable, 1000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again when the runnable runs, because a click may have disabled jumping
            // while it was queued.
            if (jumpAnimEnabled) {
                switchFaceButton.startAnimation(jumpAnimation);
            }
        }
    };

    public void show() {
        // Nothing happens when the view is already VISIBLE. Because visibility changes only when
        // showRunnable runs, the check reads the state from before that post.
        if (getVisibility() != VISIBLE) {
            handler.post(showRunnable);
            if (jumpAnimEnabled) {
                // Puts the listener back, because hide or a click cleared it.
                jumpAnimation.setAnimationListener(animationListener);
                switchFaceButton.startAnimation(jumpAnimation);
            }
            if (newEffectTip != null) {
                // Unlike in init, the tip also needs tipEnabled. That flag is read once in init.
                newEffectTip.setVisibility(tipEnabled && hasNewEffect ? VISIBLE : GONE);
            }
        }
    }

    public void hide() {
        handler.removeCallbacks(showRunnable);
        // INVISIBLE keeps the button's layout space, where GONE would give it up.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(INVISIBLE);
            if (jumpAnimEnabled) {
                jumpAnimation.setAnimationListener(null);
                handler.removeCallbacks(jumpRunnable);
                switchFaceButton.clearAnimation();
            }
        }
    }

    @Override
    public void setButtonActive(boolean isActive) {
        if (switchFaceButton != null) {
            // When active, the button uses the colored background, a white label and a 30% black
            // shadow. When inactive, it uses the black variant, another color and a transparent
            // shadow.
            switchFaceButton.setBackgroundResource(isActive ? R.drawable.ic_choose_beauty : R.drawable.ic_choose_beauty_black);

            int textColor = isActive ? android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white) : android.support.v4.content.ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_color);
            float shadowRadius = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
            int shadowColor = isActive ? android.support.v4.content.ContextCompat.getColor(AppEnvironment.getInstance().getContext(), R.color.black_thirty_percent) : android.support.v4.content.ContextCompat.getColor(AppEnvironment.getInstance().getContext(), R.color.transparent);

            switchFaceLabel.setTextColor(textColor);
            switchFaceLabel.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        }

    }


    public void setBtnClickable(boolean clickable) {
        // Only the inner button changes; the label and the frame keep their clickability.
        switchFaceButton.setClickable(clickable);
    }


}
