/*
 * Java side of the native middleware library. Loading the class loads the library, initialises it
 * for the QCAMERA type and fills the effect type-to-order map. The engine handle from createEngine
 * is what the other engine calls take, and setTypeOrderToEngine sends the static map to a given
 * engine.
 */
package com.lemon.faceu.plugin.camera.middleware;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;

public class MiddlewareJni {
    /**
     * Filled once in the static block and passed whole to each engine.
     */
    public static SparseIntArray sTypeToOrder;
    /**
     * Public and non-final, so these values can be changed at run time; EffectEngineController
     * passes QCAMERA_ORDER_TYPE when it creates its engine.
     */
    public static int QCAMERA_TYPE = 2;
    public static int FACEU_TYPE = 1;
    public static int QCAMERA_ORDER_TYPE = 10002;
    public static int FACEU_ORDER_TYPE = 10001;

    public interface EngineOrderType {
        public static final int ORDER_1 = 1;
        public static final int ORDER_2 = 2;
        public static final int ORDER_3 = 3;
        public static final int ORDER_4 = 4;
        public static final int ORDER_5 = 5;
        public static final int ORDER_6 = 6;
        public static final int ORDER_7 = 7;
        public static final int ORDER_8 = 8;
        public static final int ORDER_9 = 9;
        public static final int ORDER_10 = 10;
        public static final int ORDER_11 = 11;
        public static final int ORDER_12 = 12;
        public static final int ORDER_13 = 13;
        public static final int ORDER_14 = 14;
        public static final int ORDER_15 = 15;
        public static final int ORDER_16 = 16;
    }

    public interface EffectType {
        int TYPE_1 = 1;
        int TYPE_2 = 2;
        int TYPE_3 = 3;
        int TYPE_4 = 4;
        int TYPE_5 = 5;
        int TYPE_6 = 6;
        int TYPE_7 = 7;
        int TYPE_8 = 8;

        int TYPE_9 = 9;
        int TYPE_10 = 10;
        int TYPE_11 = 11;
        int TYPE_12 = 12;
        int TYPE_13 = 13;
        int TYPE_14 = 14;
        int TYPE_15 = 15;
        int TYPE_16 = 16;
        int TYPE_17 = 17;
        int TYPE_18 = 18;
        int TYPE_19 = 19;
        int TYPE_20 = 20;
        int TYPE_1001 = 1001;
        int TYPE_1002 = 1002;
        int TYPE_1003 = 1003;
    }


    static {
        // The library has to be loaded before the native init call below can run.
        System.loadLibrary("middleware");
        MiddlewareJni.init(MiddlewareJni.QCAMERA_TYPE);

        // Sixteen types get orders 1 through 16, each order used once: TYPE_1002 gets 1 and
        // TYPE_15 gets 16. TYPE_1, 2, 12, 13, 17, 19 and 1003 have no entry, and
        // SparseIntArray.get returns 0 for them.
        sTypeToOrder = new SparseIntArray();
        sTypeToOrder.put(EffectType.TYPE_15, EngineOrderType.ORDER_16);
        sTypeToOrder.put(EffectType.TYPE_3, EngineOrderType.ORDER_2);
        sTypeToOrder.put(EffectType.TYPE_4, EngineOrderType.ORDER_13);
        sTypeToOrder.put(EffectType.TYPE_5, EngineOrderType.ORDER_5);
        sTypeToOrder.put(EffectType.TYPE_6, EngineOrderType.ORDER_6);
        sTypeToOrder.put(EffectType.TYPE_7, EngineOrderType.ORDER_8);
        sTypeToOrder.put(EffectType.TYPE_8, EngineOrderType.ORDER_7);
        sTypeToOrder.put(EffectType.TYPE_9, EngineOrderType.ORDER_11);
        sTypeToOrder.put(EffectType.TYPE_10, EngineOrderType.ORDER_9);
        sTypeToOrder.put(EffectType.TYPE_11, EngineOrderType.ORDER_10);
        sTypeToOrder.put(EffectType.TYPE_20, EngineOrderType.ORDER_3);
        sTypeToOrder.put(EffectType.TYPE_1001, EngineOrderType.ORDER_12);
        sTypeToOrder.put(EffectType.TYPE_1002, EngineOrderType.ORDER_1);
        sTypeToOrder.put(EffectType.TYPE_14, EngineOrderType.ORDER_15);
        sTypeToOrder.put(EffectType.TYPE_16, EngineOrderType.ORDER_14);
        sTypeToOrder.put(EffectType.TYPE_18, EngineOrderType.ORDER_4);
    }

    public static native long createEngine(long rendererPtr, int type);

    public static native void init(int engineType);

    private static native void setTypeMap(long enginePtr, SparseIntArray sTypeToOrder);

    /**
     * Public entry to the private native setter, so callers always send the shared static map.
     */
    public static void setTypeOrderToEngine(long enginePtr) {
        setTypeMap(enginePtr, sTypeToOrder);
    }

    public static native void applyEffect(long enginePtr, String path, String key, int type, int newId, int cur);

    public static native void unapplyEffect(long enginePtr, int type);

    public static native void clearAllEffectNode(long enginePtr);

    public static native ArrayList<EffectStatus> getEffectStatus(long enginePtr);

    public static native HashMap<String, String> getEffectParams(long enginePtr, String path);


}
