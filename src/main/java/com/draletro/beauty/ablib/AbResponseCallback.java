/*
 * Applies a successful AB reply: reads data.clientABParam, parses it into entities, reports any
 * vid, then replaces the manager's in-memory results, rewrites stored values and notifies
 * listeners per entity.
 */
package com.draletro.beauty.ablib;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AB请求结果回调
 */
class AbResponseCallback implements AbLibRequest.ResponseCallback {

    final AbManager manager;

    AbResponseCallback(AbManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        //请求成功，更新请求时间戳
        AbLibUtils.saveRequestTime();

        // The request time was saved before parsing, so even a malformed reply postpones the next
        // unforced request by an hour.
        List<AbEntity> result;
        AbLog.info("onResponse -- jsonObject : " + jsonObject);
        try {
            // A missing key throws JSONException and a non-object value a ClassCastException; both
            // end the method with only the saved time changed.
            JSONObject dataObject = (JSONObject) jsonObject.get(AbManager.DATA_KEY);
            JSONObject abParamJson = (JSONObject) dataObject.get(AbManager.PARAM_KEY);
            result = manager.parser.parseEntities(abParamJson, manager.symbolToEntityClass);

            //试验vid上报
            String vid = (String) dataObject.opt(AbManager.VID_KEY);
            if (vid != null) {
                manager.reporter.reportVid(vid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //清理失效的试验存储
        for (String labName : manager.validLabNames) {
            // Every symbol restored from storage at startup is blanked first, so labs absent from
            // this reply are not restored on the next launch.
            manager.store.storeValue(labName, AbManager.EMPTY);
        }

        //更新内存及存储
        synchronized (manager) {
            // Cleared under the manager's lock before the empty check, so a null or empty result
            // leaves no entity in memory.
            manager.abEntityMap.clear();

            if (result == null || result.isEmpty()) {
                return;
            }

            for (AbEntity entity : result) {
                manager.abEntityMap.put(entity.getClass(), entity);
            }
        }

        //存储实验类
        for (AbEntity entity : result) {
            // Stored under entity.getKey(), which for BaseAbEntity subclasses is the abLibName
            // that loadTestEntity reads back at startup.
            String entityValue = com.alibaba.fastjson.JSONObject.toJSONString(entity);
            manager.store.storeValue(entity.getKey(), entityValue);
            manager.notifyEntityUpdated(entity.getClass());
        }

        AbLog.info("onResponse -- abEntityMap : " + manager.abEntityMap);
    }
}
