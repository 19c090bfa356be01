package com.jallatec.zbbai;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jallatec.zbbai";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3059;
  public static final String VERSION_NAME = "3.0.59";
  public static final String OAK = "YOUR_OAK_PLACEHOLDER";
  public static final String UTSVersion = "33354243344232";
}
