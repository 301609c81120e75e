/*
 * A static flag that starts false; the code here can only clear it.
 */
package com.draletro.beauty.decorate;

public class PageFlag {

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void disable() {
        enabled = false;
    }
}
