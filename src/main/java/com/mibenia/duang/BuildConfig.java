package com.mibenia.duang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibenia.duang";
  public static final String BUILD_TYPE = "release";
  public static final boolean isDebug = false;
  public static final int VERSION_CODE = 141;
  public static final String VERSION_NAME = "14.1";
}
