package com.draletro.beauty.effect3;

import com.lemon.faceu.common.effect.EffectGroup;

/**
 * Keeps the effect package the server hands out (filters, beauty and makeup items, styles,
 * stickers) on the device and fetches it again when it is due.
 */
public interface StickerLoader {

    /**
     * Told of the outcome of a fetch: the new package, or the error code of the failure.
     */
    interface LoadCallback {
        void onLoaded(EffectGroup group);

        void onFailed(int errorCode);
    }

    /**
     * The package kept on the device; null until one was fetched.
     */
    EffectGroup getSticker();

    /**
     * Fetches the package unless the last fetch is less than intervalMs old; force fetches
     * anyway.
     */
    void refresh(boolean force, long intervalMs);

    void setLoadCallback(LoadCallback callback);
}
