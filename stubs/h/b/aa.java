// Stand-in for RxJava 2's ObservableOnSubscribe under the obfuscated name the app implements;
// b is subscribe. h.b.y.a hands it on to io.reactivex.Observable.create.
package h.b;

public interface aa<T> {
    void b(z<T> emitter) throws Exception;
}
