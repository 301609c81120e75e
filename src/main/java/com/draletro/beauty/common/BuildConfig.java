package com.draletro.beauty.common;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.draletro.beauty.common";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "overseas";
    public static final String PACKAGE_NAME = "com.beautyeffect.selfiecamera.sweet";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    public static final boolean IS_ENABLED = true;

    public static final int TOKEN_LENGTH = 32;

    public static final String SDK_VERSION_NAME = "1.8.5";

    public static final String SDK_FULL_VERSION = "1.8.5.0";

    public static final String API_HOST = "service.example";

}
