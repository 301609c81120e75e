// Stand-in for OkHttp 3's internal Util under the obfuscated name the app calls; R is
// threadFactory and hands on to okhttp3.internal.Util.threadFactory.
package k.a;

import java.util.concurrent.ThreadFactory;

import okhttp3.internal.Util;

public final class c_2 {
    private c_2() {
    }

    public static ThreadFactory R(String name, boolean daemon) {
        return Util.threadFactory(name, daemon);
    }
}
