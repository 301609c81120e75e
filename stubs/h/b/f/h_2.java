// Stand-in for RxJava 2's Function under the obfuscated name the app implements; it is an
// io.reactivex.functions.Function (apply).
package h.b.f;

import io.reactivex.functions.Function;

public interface h_2<T, R> extends Function<T, R> {
}
