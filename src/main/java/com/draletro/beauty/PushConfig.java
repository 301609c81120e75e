/*
 * Holds the two permission strings, under the application id, used for push and C2D messaging.
 */
package com.draletro.beauty;

public final class PushConfig {
  public static final class PushPermissions {
    public static final String PUSH_MESSAGE_PERMISSION  = "com.beautyeffect.selfiecamera.sweet.push.permission.MESSAGE";
    public static final String C2D_MESSAGE_PERMISSION   = "com.beautyeffect.selfiecamera.sweet.permission.C2D_MESSAGE";
  }
}
