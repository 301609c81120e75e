/*
 * Effect-bar button for the posture feature: inflates a shared effect-button layout, labels it,
 * and shows a new-content badge read from a stored setting. Clicks on the inner button are
 * forwarded to the listener given through setOnBtnClickListener, with this frame view as the
 * source. Until the first click, a jump animation replays on the inner button with a one-second
 * pause between runs. That click writes 0 to the setting read into jumpAnimEnabled, so later
 * instances start without it. show and hide toggle visibility through a main-thread handler and
 * start or stop the animation loop to match.
 */
package com.draletro.beauty.basic.filter.posture.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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

public class PostureBtnView extends FrameLayout implements EffectBarButton {
    Context mContext;

    /**
     * Whether the new badge should appear; true only when the stored setting equals 1.
     */
    private boolean newTipShown = false;

    /**
     * Global tip switch read once in init; show displays the badge only when both this and
     * newTipShown are true.
     */
    private boolean tipEnabled;

    private boolean jumpAnimEnabled = false;

    View rootView;
    EffectsButton effectButton;

    ImageView newTipView;

    TextView labelView;

    Handler uiHandler;

    View.OnClickListener btnClickListener;
    EffectsButton.OnEffectClickListener effectClickListener = new EffectsButton.OnEffectClickListener() {
        @Override
        public void onEffectClick() {
            if (btnClickListener != null){
                btnClickListener.onClick(PostureBtnView.this);
            }
            // Stops the pending replay and the running animation, then stores 0 so init reads
            // false next time.
            if (jumpAnimEnabled) {
                clearJumpAnimation();
                effectButton.clearAnimation();

                jumpAnimEnabled = false;
                AppEnvironment.getInstance().getStorage().getSettings()
                        .setInt(20032, 0);
            }
        }
    };

    /**
     * Run through uiHandler, which is bound to the main looper, so the visibility change happens
     * on the UI thread; hide removes it if it has not run yet.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.VISIBLE);
        }
    };


    private Animation jumpAnimation;

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Each finished run schedules the next one a second later, which is what makes the
            // jump repeat; removing this listener or the pending runnable ends the loop.
            uiHandler.postDelayed(jumpRunnable, 1000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the replay if a click has turned the animation off during the wait.
            if (jumpAnimEnabled)
                effectButton.startAnimation(jumpAnimation);
        }
    };

    public PostureBtnView(@NonNull Context context) {
        this(context, null);
    }

    public PostureBtnView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }


    public PostureBtnView(
            @NonNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_effect_btn, this);
        effectButton = (EffectsButton) rootView.findViewById(R.id.btn_switch_face);
        labelView = (TextView)rootView.findViewById(R.id.tv_switch_face);
        labelView.setText(mContext.getString(R.string.str_posture));
        newTipView = (ImageView) rootView.findViewById(R.id.iv_new_effect_tip);
        effectButton.setOnClickEffectButtonListener(effectClickListener);
        // A missing value defaults to 0, so the badge starts hidden unless the stored value is
        // exactly 1.
        newTipShown =
                AppEnvironment.getInstance().getStorage().getSettings().getInt(
                        20051, 0) == 1;

        newTipView.setVisibility(newTipShown ? View.VISIBLE : View.GONE);

        uiHandler = new Handler(Looper.getMainLooper());

        jumpAnimation = AnimationUtils.loadAnimation(FuApplication.getContext().getApplicationContext(),
                R.anim.anim_face_jump);
        // Attached here and again in show, because hide and the first click detach it.
        jumpAnimation.setAnimationListener(animationListener);

        tipEnabled = AppEnvironment.getInstance().isTipEnabled();
        // A missing setting defaults to 1, so the animation runs until a click stores 0.
        jumpAnimEnabled = AppEnvironment.getInstance().getStorage().getSettings().getInt(
                20032, 1) == 1;
    }

    @Override
    public void setOnBtnClickListener(OnClickListener clickListener) {
        btnClickListener = clickListener;
    }

    private void clearJumpAnimation() {
        jumpAnimation.setAnimationListener(null);
        uiHandler.removeCallbacks(jumpRunnable);
    }

    public void show() {
        int currentVisibility = getVisibility();
        // Visibility only changes when showRunnable runs later, so this check reads the state from
        // before any pending post.
        if (!(currentVisibility == View.VISIBLE)){
            uiHandler.post(showRunnable);

            if (jumpAnimEnabled) {
                jumpAnimation.setAnimationListener(animationListener);
                effectButton.startAnimation(jumpAnimation);
            }

            if (newTipView != null) {
                newTipView.setVisibility(tipEnabled && newTipShown ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void hide() {
        // Dropping a pending show first keeps a quick show followed by hide from making the view
        // visible afterwards.
        uiHandler.removeCallbacks(showRunnable);
        int currentVisibility = getVisibility();
        if (currentVisibility == View.VISIBLE) {
            // INVISIBLE keeps the view's space in the layout, whereas GONE would release it.
            setVisibility(View.INVISIBLE);


            if (jumpAnimEnabled) {
                jumpAnimation.setAnimationListener(null);
                uiHandler.removeCallbacks(jumpRunnable);
                effectButton.clearAnimation();
            }
        }
    }


    @Override
    public void setButtonActive(boolean activeStatus) {
        if( null != effectButton) {
            // Active uses ic_pose_n with white text and a thirty-percent black shadow; inactive
            // uses ic_pose_n_w, the non-fullscreen text colour and a transparent shadow.
            effectButton.setBackgroundResource(activeStatus ? R.drawable.ic_pose_n : R.drawable.ic_pose_n_w);

            int textColor = activeStatus ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_color);
            float shaderLen = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
            int shaderColor = activeStatus ? ContextCompat.getColor(AppEnvironment.getInstance().getContext(), R.color.black_thirty_percent) : ContextCompat.getColor(AppEnvironment.getInstance().getContext(), R.color.transparent);

            labelView.setTextColor(textColor);
            labelView.setShadowLayer(shaderLen, 0f, 0f, shaderColor);
        }
    }

    public void setBtnClickable(boolean click) {
        effectButton.setClickable(click);
    }
}
