// Stand-in for RxJava 2's Observable under the obfuscated name the app calls; it is an
// io.reactivex.Observable that hands each operator on to the real one over its source.
package h.b;

import java.util.concurrent.Callable;

import h.b.c.c_2;
import h.b.f.a_2;
import h.b.f.g_2;
import h.b.f.h_2;
import io.reactivex.Observable;
import io.reactivex.Observer;

public final class y<T> extends Observable<T> implements ac<T> {
    private final Observable<T> source;

    private y(Observable<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    /** Observable.just */
    public static <T> y<T> eb(T item) {
        return new y<T>(Observable.just(item));
    }

    /** Observable.create; the emitter is handed to the app's code as a z. */
    public static <T> y<T> a(final aa<T> onSubscribe) {
        return new y<T>(Observable.create(new io.reactivex.ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<T> emitter) throws Exception {
                onSubscribe.b(new z<T>(emitter));
            }
        }));
    }

    /** Observable.defer */
    public static <T> y<T> s(Callable<? extends ac<? extends T>> supplier) {
        return new y<T>(Observable.<T>defer(supplier));
    }

    /** map */
    public <R> y<R> ae(h_2<? super T, ? extends R> mapper) {
        return new y<R>(source.map(mapper));
    }

    /** subscribeOn */
    public y<T> p(af scheduler) {
        return new y<T>(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public y<T> n(af scheduler) {
        return new y<T>(source.observeOn(scheduler));
    }

    /** unsubscribeOn */
    public y<T> s(af scheduler) {
        return new y<T>(source.unsubscribeOn(scheduler));
    }

    /** doFinally: runs after completion, error or disposal. */
    public y<T> t(a_2 onFinally) {
        return new y<T>(source.doFinally(onFinally));
    }

    /** subscribe(onNext) */
    public c_2 n(g_2<? super T> onNext) {
        return new c_2(source.subscribe(onNext));
    }

    /** subscribe(onNext, onError) */
    public c_2 b(g_2<? super T> onNext, g_2<? super Throwable> onError) {
        return new c_2(source.subscribe(onNext, onError));
    }
}
