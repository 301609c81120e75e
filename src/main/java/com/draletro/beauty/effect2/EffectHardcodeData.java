/*
 * Lists effect packages shipped in the app's assets, keyed by effect id with the version each file
 * holds, and copies such a zip into the default cache under a given key. EffectDownloader asks
 * isBundled before a network fetch, and a match needs both the id and the version, so a different
 * version on the server is downloaded instead.
 */
package com.draletro.beauty.effect2;

import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EffectHardcodeData {
    static final String TAG = "EffectHardcodeData";

    static class HardcodeEntry {
        long effectId;
        int version;
        String fileName;

        public HardcodeEntry(long r_effectId, int r_version, String r_fileName) {
            this.effectId = r_effectId;
            this.version = r_version;
            this.fileName = r_fileName;
        }
    }

    /**
     * Filled once in the static block and only read afterwards.
     */
    static Map<Long, HardcodeEntry> entries = new HashMap<Long, HardcodeEntry>();

    static {
        entries.put(900224L, new HardcodeEntry(900224, 1, "900224.zip"));
        entries.put(900639L, new HardcodeEntry(900639, 2, "900639.zip"));
        entries.put(900483L, new HardcodeEntry(900483, 4, "900483.zip"));
    }

    public static boolean isBundled(long effectId, int version) {
        HardcodeEntry entry = entries.get(effectId);
        // For example, id 900639 with version 2 matches, while the same id with version 3 does
        // not.
        if (entry != null && entry.version == version) {
            return true;
        }
        return false;
    }

    /**
     * 直接从asset中的zip包进行拷贝
     */
    public static boolean copyZipFromAssets(long effectId, String key) {
        // Expects an id that isBundled accepted; an IOException from opening or copying is logged
        // and gives false, and the stream is closed either way.
        boolean result = false;
        InputStream in = null;
        HardcodeEntry entry = entries.get(effectId);
        try {
            in = AppEnvironment.getInstance().getContext().getResources().getAssets().open(entry.fileName);
            PathManager.copyToCache(in, PathManager.getDefaultCache(), key, false);
            result = true;
        } catch (IOException e) {
            Logger.e(TAG, "copy zip from assert failed, errMsg: " + e.getMessage());
        } finally {
            StringUtils.closeQuietly(in);
        }
        return result;
    }
}
