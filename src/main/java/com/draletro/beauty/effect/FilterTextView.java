/*
 * Text view that briefly shows a filter name, sliding it in from the left or right and fading it
 * out after a delay through one shared hideRunnable. Each show cancels the pending hide before
 * posting a new one, so back-to-back calls restart the timer instead of hiding early.
 */
package com.draletro.beauty.effect;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lemon.faceu.common.utils.DisplayUtils;
import com.draletro.beauty.R;

public class FilterTextView extends TextView {

    private Animation fadeOutAnimation;

    public FilterTextView(Context context) {
        this(context, null);
    }

    public FilterTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        setShadowLayer(DisplayUtils.dpToPx(3), 0, 0,
                ContextCompat.getColor(getContext(),
                R.color.black_twenty_percent));
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.fadeout);
        // The loaded fade-out is forced to 200 ms whatever the animation resource says.
        fadeOutAnimation.setDuration(200);
    }

    public void showTextWithSubtitle(String topTitle, String subTitle, boolean isBack) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(topTitle).append(" | ").append(subTitle);
        // The span starts one past the title, at the bar. For "Warm | Soft" it covers indexes 5 to
        // 11, so "| Soft" is drawn at 15 dp while the title keeps the view's own size.
        builder.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPx(15)),
                topTitle.length() + 1, builder.length(),
                SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        setText(builder);
        Animation animation;
        // isBack picks the right-in animation, otherwise left-in.
        if (!isBack) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_in);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_right_in);
        }
        clearAnimation();
        setVisibility(VISIBLE);
        startAnimation(animation);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 800);
    }

    public void showText(String text, boolean isBack) {
        setText(text);
        Animation animation;
        if (!isBack) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_in);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_right_in);
        }
        clearAnimation();
        setVisibility(VISIBLE);
        startAnimation(animation);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 800);
    }

    /**
     * Has no enter animation, and the text stays 1500 ms rather than 800 ms.
     */
    public void showTemporaryText(String text){
        setText(text);
        setVisibility(VISIBLE);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 1500);
    }

    public void hideText() {
        removeCallbacks(hideRunnable);
        clearAnimation();
        setVisibility(GONE);
    }

    /**
     * Starts the fade and sets the view GONE in the same step; hideText skips the fade and hides
     * at once.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(fadeOutAnimation);
            setVisibility(GONE);
        }
    };
}
