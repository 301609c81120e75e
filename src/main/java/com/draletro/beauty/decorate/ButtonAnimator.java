/*
 * Animates a row of tab buttons in a RelativeLayout: hideOthers collapses every button toward the
 * selected one and fades the others out, while showAll spreads them back and fades them in. Each
 * button's right margin is BUTTON_SPACING times its index times the animation progress, so button
 * i rests at i spacings when expanded and at 0 when collapsed. Both methods need every button's
 * layout params to be RelativeLayout.LayoutParams, and both run for ANIM_DURATION milliseconds.
 */
package com.draletro.beauty.decorate;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 显示/隐藏tab按钮
 */
public class ButtonAnimator {

    public static int TAB_INDEX_0 = 0;
    public static int TAB_INDEX_1 = 1;
    public static int TAB_INDEX_2 = 2;
    public static int TAB_INDEX_3 = 3;
    public static int TAB_INDEX_4 = 4;

    /**
     * Converted from dp to pixels once, when the class loads.
     */
    public static int BUTTON_SPACING = DisplayUtils.dpToPx(50.0F);
    static final int ANIM_DURATION = 300;

    public static void hideOthers(final ArrayList<Button> buttons, final int tabIndex) {
        // A null or empty list, or an index at or past the end, returns with nothing changed.
        if (buttons == null || buttons.size() == 0 || tabIndex >= buttons.size())
            return;

        // Unselected buttons stop taking clicks before they start to fade.
        for (int i = 0; i < buttons.size(); i++) {
            if (i != tabIndex)
                buttons.get(i).setClickable(false);
        }

        Button selectButton = buttons.get(tabIndex);
        selectButton.setAlpha(1f);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setTarget(selectButton);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (int i = 0; i < buttons.size(); i++) {
                    Button button = buttons.get(i);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) button.getLayoutParams();
                    // Margins shrink as progress goes from 0 to 1; if BUTTON_SPACING is 150 px,
                    // button 2 at progress 0.5 gets 2 × 150 × 0.5 = 150 px.
                    params.setMargins(0, 0, (int) (BUTTON_SPACING * i * (1f - (float) animation.getAnimatedValue())), 0);
                    button.setLayoutParams(params);
                    //淡出未选中的tab，完全透明时隐藏
                    if (i != tabIndex) {
                        float value = 1f - (float) animation.getAnimatedValue();
                        button.setAlpha(value);
                        // Alpha reaches exactly 0 only on the final frame, at progress 1, which is
                        // when the button becomes INVISIBLE.
                        button.setVisibility(value == 0f? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }
        });
        animator.setDuration(ANIM_DURATION);
        animator.start();
    }

    public static void showAll(final ArrayList<Button> buttons, final int tabIndex) {
        if (buttons == null || buttons.size() == 0 || tabIndex >= buttons.size())
            return;

        // All buttons become visible and clickable at once; the unselected ones, left at alpha 0
        // by hideOthers, then fade in as the margins grow.
        for (Button button : buttons) {
            button.setClickable(true);
            button.setVisibility(View.VISIBLE);
        }
        Button selectButton = buttons.get(tabIndex);
        selectButton.setAlpha(1f);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setTarget(selectButton);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (int i = 0; i < buttons.size(); i++) {
                    Button button = buttons.get(i);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) button.getLayoutParams();
                    // The reverse of hideOthers: button i's margin grows from 0 to i ×
                    // BUTTON_SPACING.
                    params.setMargins(0, 0, (int) (BUTTON_SPACING * i * (float) animation.getAnimatedValue()), 0);
                    button.setLayoutParams(params);
                    //淡入其他tab
                    if (i != tabIndex)
                        button.setAlpha((float) animation.getAnimatedValue());
                }
            }
        });
        animator.setDuration(ANIM_DURATION);
        animator.start();
    }
}
