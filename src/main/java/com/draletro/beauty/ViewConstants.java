/*
 * Holds a single shared constant, NONE, with value 0.
 */
package com.draletro.beauty;

public class ViewConstants {
  public static final int NONE = 0;
}
