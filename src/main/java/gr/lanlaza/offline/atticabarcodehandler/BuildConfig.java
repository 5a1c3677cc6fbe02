package gr.lanlaza.offline.atticabarcodehandler;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "gr.lanlaza.offline.atticabarcodehandler";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 9171;
  public static final String VERSION_NAME = "5.6.0";
}
