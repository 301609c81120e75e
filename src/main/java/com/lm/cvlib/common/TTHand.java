package com.lm.cvlib.common;

/**
 * One detected hand: its box and gesture bits.
 */
public class TTHand {
    public TTRect rect;
    /** Gesture bits in the detector's flag layout. */
    public int action;

    public int getSensetimeDefAction() {
        return action;
    }
}
