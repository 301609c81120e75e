package com.lemon.faceu.common.statistics;

import com.draletro.beauty.datareport.manager.DataReporter;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The effect levels the user tuned (filter, beauty and style percentages, keyed by the effect's
 * id or prefixed id and its type), kept for the process and read back when an effect is applied
 * again, and the effect types of the loaded filter list. A finished tuning is reported through the
 * app's one analytics reporter.
 */
public class StatisticsManager {

    /**
     * The level of an effect the user has not tuned: its full strength.
     */
    static final int DEFAULT_LEVEL = 100;

    private static final String TAG = "StatisticsManager";

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private final Map<String, Integer> levels = new HashMap<>();
    private final Map<Integer, String> lastKeys = new HashMap<>();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The level last set for the key under the type; DEFAULT_LEVEL when none was.
     */
    public synchronized int get(String key, int type) {
        Integer level = levels.get(type + ":" + key);
        return level == null ? DEFAULT_LEVEL : level;
    }

    /**
     * The key of the effect whose level was set last under the type; null when none was.
     */
    public synchronized String getLastKey(int type) {
        return lastKeys.get(type);
    }

    /**
     * Keeps the level the user set for the key; a finished setting (the bar let go) is also
     * reported.
     */
    public synchronized void reportEffectLevel(String key, int type, int level, boolean finished) {
        levels.put(type + ":" + key, level);
        lastKeys.put(type, key);
        if (finished) {
            Map<String, Object> params = new HashMap<>();
            params.put("effect_id", key);
            params.put("type", type);
            params.put("level", level);
            DataReporter.report("effect_level_set", params);
        }
    }

    /**
     * The effect types of the loaded filter list (id to type); logged.
     */
    public void report(Map<Integer, Integer> types) {
        Logger.i(TAG, "filter list loaded, %d effect types", types.size());
    }
}
