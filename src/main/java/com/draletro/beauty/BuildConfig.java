package com.draletro.beauty;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.beautyeffect.selfiecamera.sweet";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String FLAVOR = "overseas";

  public static final int VERSION_CODE = 32;

  public static final String VERSION_NAME = "1.0.0";
}
