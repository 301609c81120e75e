/*
 * Holds fixed build constants for the camera library module: its application ID and a release,
 * non-debug build of the overseas flavor.
 */
package com.draletro.beauty.libcamera;

public final class LibCameraBuildConfig {

    public static final String APPLICATION_ID = "com.draletro.beauty.libcamera";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String FLAVOR = "overseas";

    public static final int VERSION_CODE = -1;

    public static final String VERSION_NAME = "";
}
