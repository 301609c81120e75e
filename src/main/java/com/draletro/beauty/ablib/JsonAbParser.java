/*
 * Builds one entity per registered symbol by reading that key from the param JSON and parsing its
 * text with Gson into the mapped class.
 */
package com.draletro.beauty.ablib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析器
 */
public class JsonAbParser implements AbEntityParser {

    @Override
    public List<AbEntity> parseEntities(JSONObject object, Map<String, Class<? extends AbEntity>> classMap) {
        List<AbEntity> result = new ArrayList<>();

        Set<Map.Entry<String, Class<? extends AbEntity>>> entries = classMap.entrySet();
        if (entries.isEmpty()) {
            // No registered classes yields null rather than an empty list; the callback handles
            // both by clearing the results.
            return null;
        }

        for (Map.Entry<String, Class<? extends AbEntity>> entry : entries) {
            String key = entry.getKey();
            try {
                // A symbol missing from the reply throws JSONException, which skips only that lab.
                Object value = object.get(key);

                if (object != null) {
                    AbEntity abEntity = AbLibUtils.parseEntity(entry.getValue(), value.toString());
                    result.add(abEntity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
