package com.lemon.faceu.openglfilter.common;

/**
 * Device compatibility switches of the filter and recording engine: frame sizes aligned to 16,
 * timestamps from System.nanoTime, and the orientation sensor's calibration offset (the
 * "twelve degree" angle the user saves on the camera screen) and turning sense.
 */
public class FilterCompat {

    public static boolean useMultipleOf16 = false;

    public static boolean useNanoTimeAsTimestamp = false;

    private static int twelveDegree = 0;

    private static boolean directionCW = false;

    public static void setTwelveDegree(int degree) {
        twelveDegree = degree;
    }

    public static int getTwelveDegree() {
        return twelveDegree;
    }

    public static boolean isDirectionCW() {
        return directionCW;
    }
}
