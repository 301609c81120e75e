// Stand-in for RxJava 2's Action under the obfuscated name the app implements; it is an
// io.reactivex.functions.Action (run).
package h.b.f;

import io.reactivex.functions.Action;

public interface a_2 extends Action {
}
