package com.valsalio.didi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.icctoro.xasq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 2101;
  public static final String VERSION_NAME = "2.1.0";
}
