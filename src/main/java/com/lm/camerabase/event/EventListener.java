/*
 * Callback interface for events from EventBus, plus a block of integer ids from 0 to 29.
 */
package com.lm.camerabase.event;

/**
 * 内部事件监听器.
 *
 */

public interface EventListener {

    /**
     * EVENT SPACE.
     */

    public static final int EVENT_ID_0 = 0;
    public static final int EVENT_ID_1 = 1;
    public static final int EVENT_ID_2 = 2;
    public static final int EVENT_ID_3 = 3;
    public static final int EVENT_ID_4 = 4;

    public static final int EVENT_ID_5 = 5;
    public static final int EVENT_ID_6 = 6;
    public static final int EVENT_ID_7 = 7;
    public static final int EVENT_ID_8 = 8;
    public static final int EVENT_ID_9 = 9;
    public static final int EVENT_ID_10 = 10;
    public static final int EVENT_ID_11 = 11;
    public static final int EVENT_ID_12 = 12;
    public static final int EVENT_ID_13 = 13;
    public static final int EVENT_ID_14 = 14;
    public static final int EVENT_ID_15 = 15;
    public static final int EVENT_ID_16 = 16;
    public static final int EVENT_ID_17 = 17;
    public static final int EVENT_ID_18 = 18;
    public static final int EVENT_ID_19 = 19;
    public static final int EVENT_ID_20 = 20;
    public static final int EVENT_ID_21 = 21;
    public static final int EVENT_ID_22 = 22;
    public static final int EVENT_ID_23 = 23;
    public static final int EVENT_ID_24 = 24;
    public static final int EVENT_ID_25 = 25;
    public static final int EVENT_ID_26 = 26;
    public static final int EVENT_ID_27 = 27;
    public static final int EVENT_ID_28 = 28;
    public static final int EVENT_ID_29 = 29;

    /**
     * Called on the publisher thread once per registered listener for each posted event. When the
     * last listener returns, the event goes back to the pool and may be reused, so copy any field
     * needed later instead of keeping the event. A listener that throws stops delivery to the
     * remaining listeners, and that event is then not recycled.
     */
    void onEvent(PooledEvent e);
}
