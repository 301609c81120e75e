package com.draletro.beauty.ablib;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对结果进行解析
 */
public interface AbEntityParser {

    /**
     * 解析ab结果
     *
     * @param object json结果
     * @param classMap 类映射map
     * @return 返回 AbEntity 实例集合
     */
    List<AbEntity> parseEntities(JSONObject object, Map<String, Class<? extends AbEntity>> classMap);
}
