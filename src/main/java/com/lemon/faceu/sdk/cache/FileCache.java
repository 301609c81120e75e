package com.lemon.faceu.sdk.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A store of files under string keys. An entry is written through getOutputStream and becomes
 * readable only once completeOutput commits it, so readers never see a half-written file.
 */
public interface FileCache {

    /**
     * Opens the committed entry under key, or returns null when there is none. When sizeOut is not
     * null, its first element receives the entry's length in bytes.
     */
    InputStream getInputStream(String key, long[] sizeOut);

    /**
     * Starts writing the entry under key; the entry replaces any earlier one when committed.
     */
    OutputStream getOutputStream(String key) throws IOException;

    /**
     * Closes a stream from getOutputStream and commits its entry (success true) or drops what was
     * written (success false). A null stream is ignored.
     */
    void completeOutput(OutputStream output, boolean success) throws IOException;

    /**
     * Removes the entry under key; false when there was none.
     */
    boolean remove(String key);
}
