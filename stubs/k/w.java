// Stand-in for OkHttp 3's Interceptor under the obfuscated name the app implements; a = intercept.
// k.z.a_2.a(w) hands it on to okhttp3 as an okhttp3.Interceptor.
package k;

import java.io.IOException;

public interface w {
    ae a(a_2 chain) throws IOException;

    // Stand-in for Interceptor.Chain: bHY = request, e = proceed.
    interface a_2 {
        ac bHY();

        ae e(ac request) throws IOException;
    }
}
