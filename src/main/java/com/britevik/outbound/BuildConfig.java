package com.britevik.outbound;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.britevik.OUTboundTravel";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 491;
  public static final String VERSION_NAME = "1.3";
  public static final boolean HAS_FIREBASE = false;
  public static final String API_BASE_URL = "https://travel-api.example";
}
