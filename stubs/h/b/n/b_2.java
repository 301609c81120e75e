// Stand-in for an RxJava 2 Subject under the obfuscated name the app calls; hands on to
// io.reactivex.subjects.AsyncSubject, which keeps the last value and the terminal event for a
// subscriber that comes late (the caller may signal before the subject is subscribed).
// bsB = create, cx = onNext, k = onError.
package h.b.n;

import h.b.ac;
import io.reactivex.Observer;
import io.reactivex.subjects.AsyncSubject;

public final class b_2<T> implements ac<T> {
    private final AsyncSubject<T> subject = AsyncSubject.create();

    private b_2() {
    }

    public static <T> b_2<T> bsB() {
        return new b_2<T>();
    }

    public void cx(T value) {
        subject.onNext(value);
    }

    public void k(Throwable error) {
        subject.onError(error);
    }

    public void onComplete() {
        subject.onComplete();
    }

    @Override
    public void subscribe(Observer<? super T> observer) {
        subject.subscribe(observer);
    }
}
