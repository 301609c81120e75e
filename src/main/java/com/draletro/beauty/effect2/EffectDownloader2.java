package com.draletro.beauty.effect2;

import com.draletro.beauty.effect3.StickerConfig;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.storage.EffectData;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Makes sure one built-in effect package (a fixed zip under StickerConfig's url prefix) is on the
 * device, through EffectDownloader, and hands the effect back ready to apply: with its unpacked
 * folder and status 3, or as it was when the download failed.
 */
public class EffectDownloader2 {

    static final String TAG = "EffectDownloader2";

    public interface DownloadCallback {
        void onDownloadResult(EffectItem item, boolean success);
    }

    public void download(final EffectItem item, final DownloadCallback callback) {
        final EffectStorage storage = AppEnvironment.getInstance().getEffectStorage();
        EffectItem stored = storage.getEffectItem(item.getEffectId());
        // the effect on the device at any version will do (the built-ins are asked for as -1)
        if (stored != null && stored.getStatus() == 3 && FileUtils.exists(stored.getFilePath())) {
            finish(item, stored, true, callback);
            return;
        }
        EffectData data = new EffectData((int) item.getEffectId(), item.getType(), item.getVersion(), item.getZipName());
        new EffectDownloader(new EffectDownloader.Listener() {
            @Override
            public void onSuccess() {
                finish(item, storage.getEffectItem(item.getEffectId()), true, callback);
            }

            @Override
            public void onFailure() {
                Logger.e(TAG, "download %s failed", item.getZipName());
                finish(item, null, false, callback);
            }
        }).download(StickerConfig.getUrlPrefix(), data);
    }

    private static void finish(EffectItem item, EffectItem stored, boolean success, DownloadCallback callback) {
        takeStored(item, stored);
        if (callback != null) {
            callback.onDownloadResult(item, success);
        }
    }

    /**
     * The item takes the status and unpacked folder that the effect store keeps for it, if any.
     */
    static void takeStored(EffectItem item, EffectItem stored) {
        if (stored != null) {
            item.setStatus(stored.getStatus());
            item.setFilePath(stored.getFilePath());
        }
    }
}
