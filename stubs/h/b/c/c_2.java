// Stand-in for RxJava 2's Disposable under the obfuscated name the app names; it is an
// io.reactivex.disposables.Disposable that hands on to the real one.
package h.b.c;

import io.reactivex.disposables.Disposable;

public final class c_2 implements Disposable {
    private final Disposable actual;

    public c_2(Disposable actual) {
        this.actual = actual;
    }

    @Override
    public void dispose() {
        actual.dispose();
    }

    @Override
    public boolean isDisposed() {
        return actual.isDisposed();
    }
}
