// Stand-in for OkHttp 3's Callback under the obfuscated name the app implements;
// a(call, IOException) = onFailure, a(call, response) = onResponse. k.e_2 hands okhttp3's calls on to it.
package k;

import java.io.IOException;

public interface f_2 {
    void a(e_2 call, IOException e);

    void a(e_2 call, ae response) throws IOException;
}
