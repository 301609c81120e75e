package com.draletro.beauty.gallery.ui.util;

import android.support.v4.view.ac;
import android.view.View;

public final class ViewTransformUtils {
    public static void resetTransform(View view) {
        ac.p(view, 1.0f);
        ac.w(view, 1.0f);
        ac.v(view, 1.0f);
        ac.o(view, 0.0f);
        ac.n(view, 0.0f);
        ac.s(view, 0.0f);
        ac.u(view, 0.0f);
        ac.t(view, 0.0f);
        // Integer division on the measured size: a view measured 301 pixels high passes 150 here.
        ac.y(view, view.getMeasuredHeight() / 2);
        ac.x(view, view.getMeasuredWidth() / 2);
        ac.aM(view)
                .d(null)
                .t(0);
    }
}
