/*
 * A TextView label placed over a row of equal-width cells purely through translationX. Its base
 * offset is cached, so later scrolling only needs to add a shift through translateByOffset.
 * Helpers cover visibility, the bottom margin and a grow-in scale animation.
 */
package com.draletro.beauty.uimodule.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TagTextView extends TextView {
    private int cachedX = 0;

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void setTagPosition(int ctnWidth, int index, int translationX, int paddingRight, boolean isLast) {
        // Measures with no size limit so the natural text width is known even before layout.
        int measuredSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.measure(measuredSpec, measuredSpec);

        int cachedWidth = this.getMeasuredWidth();
        if(!isLast) {
            // Centres the label on cell index, shifted by paddingRight; for the last cell it
            // shifts by 4/5 of its width instead of half. Example: cell 100, index 2, width 40,
            // padding 4 gives 250 - 16 = 234, or 250 - 28 = 222 when last.
            cachedX = index * ctnWidth + ctnWidth / 2 - (cachedWidth / 2 - paddingRight);
        } else {
            cachedX = index * ctnWidth + ctnWidth / 2 - (cachedWidth * 4 / 5 - paddingRight);
        }
        setTranslationX(cachedX + translationX);
    }

    public void setBottomMargin(int bottomMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // The parent must be a RelativeLayout, otherwise this cast of the layout params throws.
        params.bottomMargin = bottomMargin;
        setLayoutParams(params);
    }

    public void playScaleAnimation() {
        setVisibility(View.VISIBLE);

        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        // Width grows from 0 and height from half size, both to full size, over 300 ms with
        // deceleration.
        ObjectAnimator scalePic_X = ObjectAnimator.ofFloat(this, "scaleX", 0, 1);
        ObjectAnimator scalePic_Y = ObjectAnimator.ofFloat(this, "scaleY", 0.5f, 1);
        scaleAnimatorSet.setDuration(300);
        scaleAnimatorSet.setInterpolator(new DecelerateInterpolator());
        scaleAnimatorSet.play(scalePic_X).with(scalePic_Y);
        scaleAnimatorSet.start();
    }

    public void translateByOffset(int x) {
        setTranslationX(cachedX + x);
    }

    public int getCachePostX() {
        return cachedX;
    }
}
