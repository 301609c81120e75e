/*
 * Holds mutable selection state for effects: an id map and its reverse, a type map, a current id
 * and a pending id. The ids start at -1 and the maps start empty. setMaps swaps in the caller's
 * map objects, and the getters return the live maps, so callers share them and can change them.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effects;

import java.util.HashMap;

public class EffectStateHolder {

    private HashMap<Long, Long> idMap = new HashMap<>();
    private HashMap<Long, Long> reverseIdMap = new HashMap<>();
    private HashMap<Long, Integer> typeMap = new HashMap<>();
    /**
     * Static, so one flag is shared by every instance.
     */
    public static boolean enabled = true;
    public long currentId = -1L;

    private long pendingId = -1L;

    public void setMaps(HashMap<Long, Long> map, HashMap<Long, Long> reverseMap) {
        this.idMap = map;
        this.reverseIdMap = reverseMap;
    }

    public void setCurrentId(long id) {
        currentId = id;
    }

    public long getCurrentId() {
        return currentId;
    }

    public void setPendingId(long id) {
        pendingId = id;
    }

    public long getPendingId() {
        return pendingId;
    }

    public HashMap<Long, Long> getIdMap() {
        return idMap;
    }

    public HashMap<Long, Long> getReverseIdMap() {
        return reverseIdMap;
    }

    public HashMap<Long, Integer> getTypeMap() {
        return typeMap;
    }
}
