package com.jallania.mybabyxmasphone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jallania.mybabyxmasphone";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 110019;
  public static final String VERSION_NAME = "2.08.7x";
}
