// Stand-in for OkHttp 3's HttpUrl under the obfuscated name the app names; wraps okhttp3.HttpUrl.
package k;

import okhttp3.HttpUrl;

public final class v {
    private final HttpUrl url;

    v(HttpUrl url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
