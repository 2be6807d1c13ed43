package com.ym.ecpark.live;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.ym.ecpark.live";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "1.4.3";
  // Fields from build type: debug
  public static final String API_VERSION = "7.6";
  public static final String BASE_API_URL = "https://test-api.example/";
  public static final boolean ENABLE_LOG = true;
  public static final boolean ISRELEASE = false;
}
