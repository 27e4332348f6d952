package com.dorrivia.netter2015;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrivia.netter2015";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "1.8.3";
  // Fields from build type: release
  public static final String ENDPOINT = "https://www.medical-portal.example/webservices/mobility/netter/";
  public static final String ENDPOINT_USER_INFO = "https://id.identity-provider.example/idp/";
  public static final boolean IS_DEBUG = false;
  public static final boolean IS_PRODUCTION = true;
  public static final boolean IS_RELEASE = true;
}
