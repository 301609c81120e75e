/*
 * Compile-time constants for the release build of the overseas flavor of this module; with DEBUG
 * false, code guarded by it compiles away.
 */
package com.lemon.faceu.ktui;

public final class KtUiBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lemon.faceu.ktui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "overseas";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
