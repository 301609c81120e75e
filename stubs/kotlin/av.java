// Stand-in for kotlin.Unit under the obfuscated name the app's Java code names as a return type.
// Nothing makes one: Kotlin's own code gets kotlin.Unit through kotlin.j.a.m_2.
package kotlin;

public final class av {
    private av() {
    }
}
