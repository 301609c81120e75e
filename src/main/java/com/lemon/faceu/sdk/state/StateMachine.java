package com.lemon.faceu.sdk.state;

import android.util.SparseIntArray;

/**
 * A small finite state machine: rules map a (state, action) pair to the next state, and trigger
 * moves along the rule for the current state. Pairs without a rule are left to the caller to test
 * with hasRule.
 */
public class StateMachine {

    private final SparseIntArray rules = new SparseIntArray();
    private int state;

    private static int key(int state, int action) {
        return (state << 16) | (action & 0xffff);
    }

    public void addRule(int state, int action, int next) {
        rules.put(key(state, action), next);
    }

    public void init(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean hasRule(int state, int action) {
        return rules.indexOfKey(key(state, action)) >= 0;
    }

    /**
     * Moves to the state the rule for the current state and action names; without such a rule the
     * state stays.
     */
    public void trigger(int action) {
        int k = key(state, action);
        if (rules.indexOfKey(k) >= 0) {
            state = rules.get(k);
        }
    }
}
