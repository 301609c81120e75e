// Stand-in for RxJava 2's ObservableSource under the obfuscated name the app names; it is an
// io.reactivex.ObservableSource.
package h.b;

import io.reactivex.ObservableSource;

public interface ac<T> extends ObservableSource<T> {
}
