package com.lemon.faceu.common.effect;

import java.util.ArrayList;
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

    /**
     * A package of the same url prefix holding only the groups whose ids are given, in the order
     * of the ids; ids with no group are left out.
     */
    public EffectGroup filterByIds(long[] ids) {
        List<EffectInfo> infos = new ArrayList<>();
        for (long id : ids) {
            for (EffectInfo info : effectInfos) {
                if (info.groupId == id) {
                    infos.add(info);
                    break;
                }
            }
        }
        return new EffectGroup(urlPrefix, infos);
    }
}
