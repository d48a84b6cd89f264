/*
 * Assigns each bindable variable name a fixed integer id, starting at zero.
 */
package com.zalrorel.winkchat;

public class BR {
  public static final int _all = 0;

  public static final int msg = 1;

  public static final int presenter = 2;

  public static final int itemClick = 3;

  public static final int friend = 4;
}
