/*
 * Keeps one showing flag, so a repeated show or hide is ignored and a hide before any show does
 * nothing. Both directions go through run, which stops the footer's current animation, reports the
 * start, and then reports the end either at once or from the animation's end callback. An end that
 * arrives after the opposite call has taken over is dropped. The footer's visibility is never
 * changed here; only animations are started on it.
 */
package com.draletro.beauty.gallery.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Slides a footer bar in and out with its show and hide animations and tells its listener when
 * each starts and ends (at once when not animated).
 */
public class FooterAnimator {

    public interface FooterAnimationListener {
        void onShowStart();

        void onShowEnd();

        void onHideStart();

        void onHideEnd();
    }

    private final View footer;
    private final Animation showAnimation;
    private final Animation hideAnimation;
    private FooterAnimationListener listener;
    /**
     * Starts false, so the first call that has any effect is show.
     */
    private boolean showing;

    public FooterAnimator(View footer, Animation showAnimation, Animation hideAnimation) {
        this.footer = footer;
        this.showAnimation = showAnimation;
        this.hideAnimation = hideAnimation;
    }

    public void setListener(FooterAnimationListener listener) {
        this.listener = listener;
    }

    public void show(boolean animate) {
        if (showing) {
            return;
        }
        showing = true;
        run(showAnimation, animate, true);
    }

    public void hide(boolean animate) {
        if (!showing) {
            return;
        }
        showing = false;
        run(hideAnimation, animate, false);
    }

    private void run(Animation animation, boolean animate, final boolean show) {
        // Stops an animation still running from the opposite call. If that animation reports its
        // end, the showing check below drops it, because showing already holds the new direction.
        footer.clearAnimation();
        if (listener != null) {
            if (show) {
                listener.onShowStart();
            } else {
                listener.onHideStart();
            }
        }
        // With animate false or no animation, the end is reported right after the start and the
        // view is left as it is.
        if (!animate || animation == null) {
            ended(show);
            return;
        }
        // Each run sets a fresh listener on the shared animation, replacing the one from its
        // previous run.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // For example, show(true) followed by hide(true) before the show animation ends
                // leaves showing false. The show's end, with show true, is ignored and only
                // onHideEnd fires.
                if (showing == show) {
                    ended(show);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        footer.startAnimation(animation);
    }

    private void ended(boolean show) {
        if (listener == null) {
            return;
        }
        if (show) {
            listener.onShowEnd();
        } else {
            listener.onHideEnd();
        }
    }
}
