// Stand-in for the support library's ActivityOptionsCompat factory under the obfuscated name the
// app calls; e() is makeScaleUpAnimation and hands back the real android.support.v4.app.ActivityOptionsCompat.
package android.support.v4.b;

import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

public final class d_2 {
    private d_2() {
    }

    public static ActivityOptionsCompat e(View source, int startX, int startY, int width, int height) {
        return ActivityOptionsCompat.makeScaleUpAnimation(source, startX, startY, width, height);
    }
}
