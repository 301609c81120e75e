// Stand-in for the support library's ViewCompat under the obfuscated name the app calls; hands on
// to android.support.v4.view.ViewCompat.
package android.support.v4.view;

import android.view.View;

public final class ac {
    private ac() {
    }

    public static void n(View view, float value) {
        ViewCompat.setTranslationX(view, value);
    }

    public static void o(View view, float value) {
        ViewCompat.setTranslationY(view, value);
    }

    public static void p(View view, float value) {
        ViewCompat.setAlpha(view, value);
    }

    public static void s(View view, float value) {
        ViewCompat.setRotation(view, value);
    }

    public static void t(View view, float value) {
        ViewCompat.setRotationX(view, value);
    }

    public static void u(View view, float value) {
        ViewCompat.setRotationY(view, value);
    }

    public static void v(View view, float value) {
        ViewCompat.setScaleX(view, value);
    }

    public static void w(View view, float value) {
        ViewCompat.setScaleY(view, value);
    }

    public static void x(View view, float value) {
        ViewCompat.setPivotX(view, value);
    }

    public static void y(View view, float value) {
        ViewCompat.setPivotY(view, value);
    }

    public static ah aM(View view) {
        return new ah(ViewCompat.animate(view));
    }
}
