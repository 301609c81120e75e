// Stand-in for kotlin.jvm.functions.Function2 under the obfuscated name the app's Java code
// implements; B is invoke. It is a real Function2, so Kotlin takes it as a (P1, P2) -> Unit.
package kotlin.j.a;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface m_2 extends Function2<Object, Object, Unit> {
    Object B(Object p1, Object p2);

    @Override
    default Unit invoke(Object p1, Object p2) {
        B(p1, p2);
        return Unit.INSTANCE;
    }
}
