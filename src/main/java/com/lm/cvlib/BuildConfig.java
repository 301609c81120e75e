package com.lm.cvlib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lm.cvlib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String GIT_COMMIT_ID = "cdcbcc1e1c28897c9bfcc5190ca03996aa2e9243";
  public static final String GIT_BRANCH = "feature/android_dev_forQ";
  public static final String GIT_REVERSION = "129";
  public static final String BUILD_TIME = "2018/11/05 10:36:44.370";
  public static final String BUILD_VERSION = "1.8.5-forQ";
}
