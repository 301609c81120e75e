// Stand-in for the support library's ViewPropertyAnimatorCompat under the obfuscated name the app
// calls; wraps the real (final) android.support.v4.view.ViewPropertyAnimatorCompat.
package android.support.v4.view;

import android.view.animation.Interpolator;

public final class ah {
    private final ViewPropertyAnimatorCompat animator;

    ah(ViewPropertyAnimatorCompat animator) {
        this.animator = animator;
    }

    public ah d(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ah t(long startDelay) {
        animator.setStartDelay(startDelay);
        return this;
    }
}
