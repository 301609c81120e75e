// Stand-in for RxJava 2's Schedulers under the obfuscated name the app calls; bst is io() and
// b is from(Executor), handing on to io.reactivex.schedulers.Schedulers.
package h.b.m;

import java.util.concurrent.Executor;

import h.b.af;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {
    private a_2() {
    }

    public static af bst() {
        return new af(Schedulers.io());
    }

    public static af b(Executor executor) {
        return new af(Schedulers.from(executor));
    }
}
