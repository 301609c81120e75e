/*
 * Holds seven start values, portBlockA to portBlockG, each paired with a capacity. The start
 * values are not final and can be reassigned at runtime; the capacities cannot. ModeValues is an
 * annotation type whose members are implicitly constant ints from 3 to 12.
 */
package com.lm.camerabase.common;

public class PortConstants {

    public static int portBlockA = 40000;
    public static int portBlockB = 42000;

    public static int portBlockC = 44000;
    public static int portBlockD = 46000;

    public static int portBlockE = 47000;
    public static int portBlockF = 48000;
    public static int portBlockG = 49000;

    public static final int CAPACITY_A = 40;
    public static final int CAPACITY_B = 30;
    public static final int CAPACITY_C = 50;
    public static final int CAPACITY_D = 50;
    public static final int CAPACITY_E = 50;
    public static final int CAPACITY_F = 50;
    public static final int CAPACITY_G = 50;

    public @interface ModeValues {
        int MODE_THREE = 3;
        int MODE_FOUR = 4;
        int MODE_FIVE = 5;
        int MODE_SIX = 6;
        int MODE_SEVEN = 7;
        int MODE_EIGHT = 8;
        int MODE_NINE = 9;
        int MODE_TEN = 10;
        int MODE_ELEVEN = 11;
        int MODE_TWELVE = 12;
    }

}
