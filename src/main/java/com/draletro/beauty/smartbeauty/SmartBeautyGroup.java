/*
 * Holds one A/B test group value. isEnabled is true only for GROUP_A or GROUP_B; GROUP_DISABLED,
 * or any other int, counts as disabled.
 */
package com.draletro.beauty.smartbeauty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SmartBeautyGroup {
    @Retention(RetentionPolicy.SOURCE)
    public @interface GroupType {}
    public static final int GROUP_DISABLED = 0;
    public static final int GROUP_A = 1;
    public static final int GROUP_B = 2;

    private @GroupType int group;

    /**
     * The int is stored as given, with no range check.
     */
    public SmartBeautyGroup(@GroupType int group) {
        this.group = group;
    }

    public boolean isEnabled() {
        return group == GROUP_A || group == GROUP_B;
    }

    public boolean isGroupA() {
        return group == GROUP_A;
    }

    public int getGroup() {
        return group;
    }
}
