/*
 * Reports three feature switches, and every one of them always returns enabled.
 */
package com.lm.fucamera.display;

public class FeatureFlags {

    public boolean isFeatureOne() {
        return true;
    }

    public boolean isFeatureTwo() {
        return true;
    }

    public boolean isFeatureThree() {
        return true;
    }

}
