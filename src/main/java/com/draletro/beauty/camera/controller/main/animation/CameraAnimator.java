/*
 * Runs view animations for the camera screen: a scale pulse loaded from resources, an endless
 * fading blink, and a capture flash that shows a view and then hides it. Each animation is built
 * on first use and cached in a field, so every view animated by one instance shares the same
 * Animation object.
 */
package com.draletro.beauty.camera.controller.main.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.draletro.beauty.R;

/**
 * 相机的动画管理类
 */
public class CameraAnimator {
    private Context mContext;
    Animation blinkAnimation = null;
    Animation scaleAnimation = null;
    Animation flashAnimation = null;

    private static final int blinkDuration = 500; //ms

    public CameraAnimator(Context context) {
        mContext = context;
    }

    public void playScaleAnimation(View view) {
        if (view == null) {
            return ;
        }
        if (scaleAnimation == null) {
            scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale_smaller_and_bigger);
        }
        view.startAnimation(scaleAnimation);
    }

    public void stopAnimation(View view) {
        if (view == null) {
            return ;
        }
        view.clearAnimation();
    }

    public void startBlink(View view, int duration) {
        if (view == null || duration <= 0) {
            return ;
        }

        if (blinkAnimation == null) {
            // Fades from opaque to transparent; with REVERSE mode and INFINITE repeats it fades
            // back and forth until the view's animation is cleared.
            blinkAnimation = new AlphaAnimation(1f, 0f);
            blinkAnimation.setInterpolator(new LinearInterpolator());
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
        }
        // The duration is set on every call, so the shared blink runs at the latest duration
        // given; zero or negative durations are rejected above.
        blinkAnimation.setDuration(duration);
        view.startAnimation(blinkAnimation);

    }

    public void startBlinkAnimation(View view) {
        startBlink(view, blinkDuration);
    }


    public void playCaptureAnimation(View view) {
        if (flashAnimation == null) {
            flashAnimation = AnimationUtils.loadAnimation(mContext, R.anim.photo_capture_flash_anim);
        }
        // Clears any running animation and shows the view, since the previous flash leaves it
        // GONE.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        // The listener is replaced on each call, so when the shared flash ends only the view from
        // the latest call is cleared and hidden.
        flashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(flashAnimation);
        flashAnimation.start();
    }

}
