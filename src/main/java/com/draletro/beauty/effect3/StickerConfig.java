package com.draletro.beauty.effect3;

import com.draletro.beauty.basic.filter.FilterPresenter;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectInfo;

/**
 * Settings shared by the effect loaders: the url prefix the built-in effect packages are fetched
 * under, and the style the user chose (the style group, key 10, of the filter choices), kept for
 * the account when persisted.
 */
public class StickerConfig {

    /**
     * The group id of the styles among the filter groups.
     */
    static final long STYLE_GROUP_ID = 10L;

    static final String KEY_STYLE_ID = "filter_style_id";

    private static final StickerConfig INSTANCE = new StickerConfig();

    private static volatile String urlPrefix;

    private long styleId = -1L;

    public static StickerConfig getInstance() {
        return INSTANCE;
    }

    public static void setUrlPrefix(String prefix) {
        urlPrefix = prefix;
    }

    public static String getUrlPrefix() {
        return urlPrefix;
    }

    /**
     * Keeps the chosen style for the account.
     */
    public static void persistStyles() {
        AppEnvironment.getInstance().getAccount().getStorage().setLong(KEY_STYLE_ID, INSTANCE.getDefaultStyleValue());
    }

    public synchronized void setStyleId(long styleId) {
        this.styleId = styleId;
    }

    public Long getDefaultStyleKey() {
        return STYLE_GROUP_ID;
    }

    /**
     * The chosen style: the one set since the start, else the one kept for the account, else the
     * default of the style group (-1 while there is none).
     */
    public synchronized Long getDefaultStyleValue() {
        if (styleId < 0) {
            styleId = AppEnvironment.getInstance().getAccount().getStorage().getLong(KEY_STYLE_ID, -1L);
        }
        if (styleId < 0) {
            EffectInfo styles = FilterPresenter.getInstance().getGroupsByIds(new long[]{STYLE_GROUP_ID})[0];
            styleId = styles != null ? styles.getDefaultFilterId() : -1L;
        }
        return styleId;
    }
}
