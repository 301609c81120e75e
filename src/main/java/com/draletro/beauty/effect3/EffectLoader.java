package com.draletro.beauty.effect3;

import com.draletro.beauty.effect2.EffectDownloadManager;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.storage.EffectData;
import com.lemon.faceu.plugin.camera.decorate.EffectProtocol;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Started as the app starts: brings the effect package up to date (StickerLoaderImpl) and then
 * downloads, one after another, every effect of the package that waits for its download or
 * failed before. Downloads give way when the phone leaves Wi-Fi.
 */
public class EffectLoader implements StickerLoader.LoadCallback {

    static final String TAG = "EffectLoader";

    /**
     * The package is fetched again when the last fetch is older than five minutes.
     */
    static final long REFRESH_INTERVAL_MS = 5 * 60 * 1000L;

    /**
     * Download type of EffectDownloadManager that stops the queue when the network leaves Wi-Fi.
     */
    static final int DOWNLOAD_ON_WIFI = 2;

    private static final EffectLoader INSTANCE = new EffectLoader();

    final StickerLoaderImpl loader = new StickerLoaderImpl();
    private boolean downloading;

    EffectLoader() {
        loader.setLoadCallback(this);
    }

    public static EffectLoader getInstance() {
        return INSTANCE;
    }

    public void start() {
        if (loader.getSticker() != null) {
            downloadWaiting(loader.getSticker());
        }
        loader.refresh(false, REFRESH_INTERVAL_MS);
    }

    @Override
    public void onLoaded(EffectGroup group) {
        downloadWaiting(group);
    }

    @Override
    public void onFailed(int errorCode) {
        Logger.e(TAG, "effect package not loaded, code %d", errorCode);
    }

    private synchronized void downloadWaiting(EffectGroup group) {
        if (downloading) {
            return;
        }
        List<EffectProtocol.EffectInfo> infos = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (EffectInfo info : group.getEffectInfos()) {
            for (EffectItem item : info.getItemList()) {
                EffectData data = AppEnvironment.getInstance().getEffectStorage().queryById((int) item.getEffectId());
                if (data == null || (data.getDownloadStatus() != 0 && data.getDownloadStatus() != 2)) {
                    continue;
                }
                EffectProtocol.EffectInfo effectInfo = new EffectProtocol.EffectInfo();
                effectInfo.id = data.getId();
                infos.add(effectInfo);
                ids.add(data.getId());
            }
        }
        if (infos.isEmpty()) {
            return;
        }
        Logger.i(TAG, "download %d effects", infos.size());
        downloading = true;
        new EffectDownloadManager(infos.toArray(new EffectProtocol.EffectInfo[infos.size()]), group.getUrlPrefix(), ids,
                DOWNLOAD_ON_WIFI, new EffectDownloadManager.Callback() {
                    @Override
                    public void onAllFinished() {
                        synchronized (EffectLoader.this) {
                            downloading = false;
                        }
                    }
                }).start();
    }
}
