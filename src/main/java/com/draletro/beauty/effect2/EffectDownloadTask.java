package com.draletro.beauty.effect2;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.storage.EffectData;

/**
 * Downloads and unpacks one effect of the filter package (its zip under the package's url
 * prefix) through EffectDownloader, which keeps its status and folder in the effect store, and
 * says whether that worked; once it did, the item carries them too, ready to apply.
 */
public class EffectDownloadTask {

    public interface Callback {
        void onDownloadFinished();

        void onDownloadFailed();
    }

    private final Callback callback;

    public EffectDownloadTask(Callback callback) {
        this.callback = callback;
    }

    public void start(String urlPrefix, EffectItem item, int type) {
        EffectData data = new EffectData((int) item.getEffectId(), type, item.getVersion(), item.getZipName());
        new EffectDownloader(new EffectDownloader.Listener() {
            @Override
            public void onSuccess() {
                EffectDownloader2.takeStored(item, AppEnvironment.getInstance().getEffectStorage().getEffectItem(item.getEffectId()));
                if (callback != null) {
                    callback.onDownloadFinished();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onDownloadFailed();
                }
            }
        }).download(urlPrefix, data);
    }
}
