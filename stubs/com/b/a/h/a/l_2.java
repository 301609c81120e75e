// Stand-in for Glide 4's SimpleTarget under the obfuscated name the app extends;
// a = onResourceReady, H = onLoadFailed, onStart as in Glide. com.b.a.c_2 calls onStart when the
// load begins, then either a (with no transition) or H (with no error drawable), on the main thread.
package com.b.a.h.a;

import android.graphics.drawable.Drawable;

import com.b.a.h.b.f_2;

public abstract class l_2<Z> {
    public abstract void a(Z resource, f_2<? super Z> transition);

    public void H(Drawable errorDrawable) {
    }

    public void onStart() {
    }
}
