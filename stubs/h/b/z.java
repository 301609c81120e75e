// Stand-in for RxJava 2's ObservableEmitter under the obfuscated name the app calls; hands on to
// io.reactivex.ObservableEmitter (cx = onNext, k = onError).
package h.b;

import io.reactivex.ObservableEmitter;

public final class z<T> {
    private final ObservableEmitter<T> emitter;

    z(ObservableEmitter<T> emitter) {
        this.emitter = emitter;
    }

    public void cx(T value) {
        emitter.onNext(value);
    }

    public void k(Throwable error) {
        emitter.onError(error);
    }
}
