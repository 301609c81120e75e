/*
 * Holds frame properties in a process-wide singleton: one set of global defaults plus a small
 * per-object table. Each per-object record is keyed by its key's hashCode and created on first
 * set. Every get or set refreshes the record's access time. After each set, evictOldest trims the
 * table to about five records, dropping the least recently touched. A missing or null key reads as
 * INVALID_VALUE, false, or a Dimension of INVALID_VALUE.
 */
package com.lm.camerabase.common;

import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录与帧相关的信息，如帧长宽，旋转角度，镜像，图像格式等属性，
 * 按对象的hashCode保存，超出容量时移除最久未访问的记录。
 */
public class FrameInfoManager {

    private static final String TAG = "b";

    public static final int INVALID_VALUE = -1;

    private static final int MAX_ENTRIES = 6;

    /**
     * The global defaults are plain fields outside the lock and are separate from the per-object
     * records.
     */
    private boolean mirror = false;
    private int rotation = -1;

    /**
     * The instance is built the first time getInstance touches this holder.
     */
    static class SingletonHolder {
        static FrameInfoManager instance = new FrameInfoManager();
    }

    private int pixelFormat = ImageFormat.NV21;
    /**
     * Keyed by hashCode, so distinct objects with equal hash codes share one record. A record
     * outlives its key object until evicted.
     */
    private Map<Integer, FrameRecord> entries = null;

    private int width = 1280;
    private int height = 720;

    /**
     * Guards entries and the records inside it; the global fields are not covered.
     */
    private Object lock = new Object();

    private FrameInfoManager() {
        entries = new HashMap<>(MAX_ENTRIES);
    }

    public static  FrameInfoManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setMirror(boolean mirror) { this.mirror = mirror; }
    public boolean isMirror() { return this.mirror; }

    public void setRotation(int rotation) { this.rotation = rotation; }
    public int getRotation() { return this.rotation; }

    /**
     * Any value other than NV21 or YV12 is logged, and the previous format is kept.
     */
    public void setPixelFormat(int format) {
        if(format != ImageFormat.NV21 && format != ImageFormat.YV12) {
            Log.e(TAG, "set pixels format error: format must be NV21 or YV12");
            return;
        }
        this.pixelFormat = format;
    }
    public int getPixelFormat() { return pixelFormat; }

    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }

    public int getWidth() { return this.width; }
    public int getHeight() { return this.height; }

    /**
     * The format is checked before the null-key check. A new record leaves its other fields at
     * their initial values.
     */
    public void setObjectFormat(Object key, int format) {
        if(format != ImageFormat.NV21 && format != ImageFormat.YV12) {
            Log.e(TAG, "set pixels format error: format must be NV21 or YV12");
            return;
        }
        if(key == null) {
            return;
        }

        synchronized(lock) {
            Integer idx = key.hashCode();
            FrameRecord record = entries.get(idx);
            if(record == null) {
                record = new FrameRecord();
            }

            record.lastAccessTime = SystemClock.uptimeMillis();
            record.format = format;

            entries.put(idx, record);
            evictOldest();
        }

    }

    /**
     * Reading refreshes the access time, which keeps the record from eviction.
     */
    public int getObjectFormat(Object key) {

        if(key == null) {
            return INVALID_VALUE;
        }

        synchronized(lock) {
            Integer idx = key.hashCode();
            FrameRecord record = entries.get(idx);
            if(record != null) {
                record.lastAccessTime = SystemClock.uptimeMillis();
                return record.format;
            } else {
                return INVALID_VALUE;
            }
        }
    }

    /**
     * Creates the record if absent, so a mirror-only record reports INVALID_VALUE for format,
     * rotation and both sizes.
     */
    public void setObjectMirror(Object key, boolean mirror) {
        if(key == null) {
            return;
        }
        synchronized(lock) {
            Integer idx = key.hashCode();
            FrameRecord record = entries.get(idx);
            if(record == null) {
                record = new FrameRecord();
            }
            record.lastAccessTime = SystemClock.uptimeMillis();
            record.mirror = mirror;
            entries.put(key.hashCode(), record);
            evictOldest();
        }

    }

    /**
     * A missing or null key reads the same as a stored false.
     */
    public boolean isObjectMirror(Object key) {

        if(key == null) {
            return false;
        }

        synchronized(lock) {
            FrameRecord record = entries.get(key.hashCode());
            if(record != null) {
                record.lastAccessTime = SystemClock.uptimeMillis();
                return record.mirror;
            } else {
                return false;
            }
        }
    }

    /**
     * Stores any int unchecked, including INVALID_VALUE.
     */
    public void setObjectRotation(Object key, int rotation) {
        if(key == null) {
            return;
        }
        synchronized(lock) {
            Integer idx = key.hashCode();
            FrameRecord record = entries.get(idx);
            if(record == null) {
                record = new FrameRecord();
            }
            record.lastAccessTime = SystemClock.uptimeMillis();
            record.rotation = rotation;
            entries.put(key.hashCode(), record);
            evictOldest();
        }

    }

    public int getObjectRotation(Object key) {

        if(key == null) {
            return INVALID_VALUE;
        }

        synchronized(lock) {
            FrameRecord record = entries.get(key.hashCode());
            if(record != null) {
                record.lastAccessTime = SystemClock.uptimeMillis();
                return record.rotation;
            } else {
                return INVALID_VALUE;
            }
        }
    }

    /**
     * d must be non-null. Its width and height are copied into the record's own Dimension, so
     * later changes to d do not reach the record.
     */
    public void setObjectSize(Object key, CameraSettings.Dimension d) {

        if(key == null) {
            return;
        }

        synchronized(lock) {
            Integer idx = key.hashCode();
            FrameRecord record = entries.get(idx);
            if(record == null) {
                record = new FrameRecord();
            }

            record.lastAccessTime = SystemClock.uptimeMillis();

            record.size.width = d.width;
            record.size.height = d.height;

            entries.put(idx, record);
            evictOldest();
        }

    }

    /**
     * Returns a fresh Dimension on each call, so callers cannot alter the stored size through it.
     */
    public CameraSettings.Dimension getObjectSize(Object key) {

        if(key == null) {
            return new CameraSettings.Dimension(INVALID_VALUE, INVALID_VALUE);
        }

        synchronized(lock) {
            FrameRecord record = entries.get(key.hashCode());
            if(record != null) {
                record.lastAccessTime = SystemClock.uptimeMillis();
                return new CameraSettings.Dimension(record.size.width, record.size.height);
            }
        }

        return new CameraSettings.Dimension(INVALID_VALUE, INVALID_VALUE);
    }

    /**
     * Stored apart from size, with the same copy-in rule.
     */
    public void setObjectDisplaySize(Object key, CameraSettings.Dimension d) {

        if(key == null) {
            return;
        }

        synchronized(lock) {
            Integer idx = key.hashCode();
            FrameRecord record = entries.get(idx);
            if(record == null) {
                record = new FrameRecord();
            }

            record.lastAccessTime = SystemClock.uptimeMillis();

            record.displaySize.width = d.width;
            record.displaySize.height = d.height;

            entries.put(idx, record);
            evictOldest();
        }

    }

    public CameraSettings.Dimension getObjectDisplaySize(Object key) {
        if(key == null) {
            return new CameraSettings.Dimension(INVALID_VALUE, INVALID_VALUE);
        }

        synchronized(lock) {
            FrameRecord record = entries.get(key.hashCode());
            if(record != null) {
                record.lastAccessTime = SystemClock.uptimeMillis();
                return new CameraSettings.Dimension(record.displaySize.width, record.displaySize.height);
            }
        }

        return new CameraSettings.Dimension(INVALID_VALUE, INVALID_VALUE);
    }

    /**
     * Acts only once the table holds MAX_ENTRIES or more. It removes the record whose access time
     * is smallest and strictly earlier than now. For example, six records touched at 100 to 105
     * ms, with now at 106, lose the one at 100 and five remain. If all were touched in the current
     * millisecond, none is removed.
     */
    private void evictOldest() {
        if(entries.isEmpty() || entries.size() < MAX_ENTRIES) {
            return;
        }

        long oldestTime = SystemClock.uptimeMillis();
        Integer keyToRemove = null;
        for(Map.Entry<Integer, FrameRecord> e : entries.entrySet()) {
            FrameRecord record = e.getValue();
            if(record.lastAccessTime < oldestTime) {
                oldestTime = record.lastAccessTime;
                keyToRemove = e.getKey();
            }
        }

        if(keyToRemove != null) {
            entries.remove(keyToRemove);
        }

    }

    /**
     * Fields that were never set keep INVALID_VALUE or false.
     */
    private static class FrameRecord {
        long lastAccessTime = 0;
        int format = INVALID_VALUE;
        boolean mirror = false;
        int rotation = INVALID_VALUE;
        CameraSettings.Dimension size = new CameraSettings.Dimension(INVALID_VALUE, INVALID_VALUE);
        CameraSettings.Dimension displaySize = new CameraSettings.Dimension(INVALID_VALUE, INVALID_VALUE);
    }
}
