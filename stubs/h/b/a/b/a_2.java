// Stand-in for RxAndroid's AndroidSchedulers under the obfuscated name the app calls; bnT is
// mainThread() and hands on to io.reactivex.android.schedulers.AndroidSchedulers.
package h.b.a.b;

import h.b.af;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class a_2 {
    private a_2() {
    }

    public static af bnT() {
        return new af(AndroidSchedulers.mainThread());
    }
}
