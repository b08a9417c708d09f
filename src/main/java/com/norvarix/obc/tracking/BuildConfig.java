package com.norvarix.obc.tracking;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.norvarix.tracking.westeast";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "westeast";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "2.3.4 - stable";
  public static final String SERVER_URL = "https://tracking.example/";
}
