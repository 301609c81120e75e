package com.lemon.faceu.common.effect;

import java.util.List;

/**
 * An effect package as the server hands it out: the url prefix its zips are fetched under and
 * its groups (EffectInfo), in panel order.
 */
public class EffectGroup {

    private final String urlPrefix;
    private final List<EffectInfo> effectInfos;

    public EffectGroup(String urlPrefix, List<EffectInfo> effectInfos) {
        this.urlPrefix = urlPrefix;
        this.effectInfos = effectInfos;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public List<EffectInfo> getEffectInfos() {
        return effectInfos;
    }
}
