package com.draletro.beauty.effect3;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectGroup;
import com.lemon.faceu.common.storage.SettingStore;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter struct the filter panels are built from: the effect package kept on the device
 * (fetched through StickerLoaderImpl), and the account's filter choices kept beside it: the id
 * chosen in each group, the ids of the extra effects loaded later (makeup categories 201, 203,
 * 202, 204 and thin face 90001, in that order) and the groups' default ids, which stand in for
 * the choices until the user made some.
 */
public class FilterStructHolder {

    static final String TAG = "FilterStructHolder";

    static final String KEY_SELECTED_IDS = "filter_selected_ids";
    static final String KEY_DELAY_IDS = "filter_delay_ids";
    static final String KEY_GROUP_IDS = "filter_group_default_ids";

    private final StickerLoaderImpl loader = new StickerLoaderImpl();

    private static SettingStore storage() {
        return AppEnvironment.getInstance().getAccount().getStorage();
    }

    /**
     * The package kept on the device; null until one was fetched.
     */
    public EffectGroup getFilterStruct() {
        return loader.getSticker();
    }

    public EffectGroup fetchFilterPackage() {
        return getFilterStruct();
    }

    /**
     * Fetches the package now, whenever it was fetched last.
     */
    public void updateFilterStruct() {
        Logger.i(TAG, "update filter struct");
        loader.refresh(true, 0L);
    }

    /**
     * Fetches the package when the last fetch is older than five minutes.
     */
    public void startLoading() {
        loader.refresh(false, EffectLoader.REFRESH_INTERVAL_MS);
    }

    public void setLoadCallback(StickerLoader.LoadCallback callback) {
        loader.setLoadCallback(callback);
    }

    public void setFilterGroupIds(List<Long> defaultIds) {
        storage().setString(KEY_GROUP_IDS, join(defaultIds));
    }

    public void updateSelectedIds(List<Long> ids) {
        storage().setString(KEY_SELECTED_IDS, join(ids));
    }

    public void updateDelayIds(List<Long> ids) {
        storage().setString(KEY_DELAY_IDS, join(ids));
    }

    /**
     * The chosen ids; the groups' default ids while nothing was chosen.
     */
    public List<Long> getCachedFilterIds() {
        List<Long> selected = split(storage().getString(KEY_SELECTED_IDS, ""));
        return selected.isEmpty() ? split(storage().getString(KEY_GROUP_IDS, "")) : selected;
    }

    public List<Long> getDelayFilterIds() {
        return split(storage().getString(KEY_DELAY_IDS, ""));
    }

    private static String join(List<Long> ids) {
        StringBuilder builder = new StringBuilder();
        for (Long id : ids) {
            builder.append(id).append(';');
        }
        return builder.toString();
    }

    private static List<Long> split(String text) {
        List<Long> ids = new ArrayList<>();
        for (String part : text.split(";")) {
            if (!part.isEmpty()) {
                try {
                    ids.add(Long.parseLong(part));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "stored id %s unreadable", part);
                }
            }
        }
        return ids;
    }
}
