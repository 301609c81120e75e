// Stand-in for OkHttp 3's MediaType under the obfuscated name the app calls; wraps
// okhttp3.MediaType. xn = parse (null for a string that is not a media type).
package k;

import okhttp3.MediaType;

public final class x {
    final MediaType mediaType;

    private x(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static x xn(String string) {
        MediaType mediaType = MediaType.parse(string);
        return mediaType == null ? null : new x(mediaType);
    }
}
