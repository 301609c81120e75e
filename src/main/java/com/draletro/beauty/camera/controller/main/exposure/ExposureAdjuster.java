/*
 * Drives the exposure slider: it places the bar vertically, turns slider progress into an exposure
 * level for the listener, and fades the bar in and out. The view given to the constructor must be
 * an ExposureBarView, since it is cast there. Progress changes are dropped until a listener is
 * set, and releasing the bar fades it out.
 */
package com.draletro.beauty.camera.controller.main.exposure;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lemon.faceu.common.utils.DisplayUtils;
import com.draletro.beauty.camera.BaseCameraFragment;
import com.draletro.beauty.camera.controller.CameraControllerParams;
import com.draletro.beauty.camera.controller.main.ControllerView;
import com.draletro.beauty.uimodule.view.DecorateExposureBar;

public class ExposureAdjuster extends CameraControllerParams {
    ExposureController.ExposureListener listener;
    private ExposureBarView barView;

    public ExposureAdjuster(ControllerView controllerView, int offsetY) {
        super(controllerView, offsetY);
        barView = (ExposureBarView)controllerView;
        init();
    }

    public void setListener(ExposureController.ExposureListener listener) {
        this.listener = listener;
    }


    private void init() {
        // 将170dp高的曝光条垂直居中
        barView.setTranslationY(BaseCameraFragment.contentTopOffset + (DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(170)) / 2 + offsetY);
        barView.setOnLevelChangeListener(levelChangeListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init registers it.
     */
    DecorateExposureBar.ExposureBarListener levelChangeListener = new DecorateExposureBar.ExposureBarListener() {
        // These equal the ends of calculateLevel's range: 50 × 0.017 and 50 × -0.0265.
        final float upperBound = 0.85f;
        final float lowerBound = -1.325f;

        @Override
        public void onProgressChanged(int i) {

            if (listener != null) {
                // The level runs from -132.5 to 85; for example, progress 0 gives 85, progress 50
                // gives 0 and progress 100 gives -132.5.
                float level = calculateLevel(i) * 100.0f;
                listener.onLevelChanged(level, i);
            }
        }

        @Override
        public void onBarPressed(int i) {

        }

        private float calculateLevel(int progress) {
            float rate = 0.0f;
            // Progress is flipped, so the level falls as progress rises. Above the midpoint each
            // step adds 0.017, and below it each step subtracts 0.0265; for example, progress 30
            // becomes 70 and yields 0.34.
            progress = 100 - progress;
            if (progress > 50) {
                rate = (progress - 50) * 0.017f;
            } else {
                rate = (50 - progress) * (-0.026500002f);
            }

            return rate;

        }

        @Override
        public void onBarReleased() {
            hideExposureBar();
        }
    };


    protected void hideExposureBar() {
        if (barView.exposureBar == null) {
            return;
        }
        // INVISIBLE is set only when the fade ends, so during the 250 ms fade the bar still counts
        // as visible, and a second call restarts the fade.
        if (barView.exposureBar.getVisibility() == View.INVISIBLE) {
            return;
        }

        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (barView.exposureBar != null) {
                    barView.exposureBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        barView.exposureBar.startAnimation(animation);
    }

    protected void showExposureBar() {
        // Only an INVISIBLE bar is faded in; VISIBLE is set when the fade-in ends, while
        // setIsWhite and refresh are applied at once.
        if (barView.exposureBar.getVisibility() == View.INVISIBLE) {
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (barView.exposureBar != null) {
                        barView.exposureBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            barView.exposureBar.startAnimation(animation);
            barView.exposureBar.setIsWhite(true);
            barView.exposureBar.refresh();
        }
    }

}
