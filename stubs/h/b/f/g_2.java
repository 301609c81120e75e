// Stand-in for RxJava 2's Consumer under the obfuscated name the app implements; it is an
// io.reactivex.functions.Consumer (accept).
package h.b.f;

import io.reactivex.functions.Consumer;

public interface g_2<T> extends Consumer<T> {
}
