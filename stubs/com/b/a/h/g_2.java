// Stand-in for Glide 4's RequestOptions under the obfuscated name the app calls; b is transform.
// The app's transformation (uimodule.transform.ImageTransform) implements g_2.Transformation,
// which com.b.a.c_2 applies to the decoded bitmap before it is shown.
package com.b.a.h;

import android.graphics.Bitmap;

public final class g_2 {
    private Transformation transformation;

    public g_2 b(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    // Used by com.b.a.c_2: the bitmap after this request's transformation, if it has one.
    public Bitmap transform(Bitmap source) {
        return transformation == null ? source : transformation.transform(source);
    }

    // Stand-in for Glide's Transformation<Bitmap>: returns the bitmap to show in place of source.
    public interface Transformation {
        Bitmap transform(Bitmap source);
    }
}
