package london.secondscreen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "london.secondscreen.battleapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "battleApp";
  public static final int VERSION_CODE = 199;
  public static final String VERSION_NAME = "2.69";
}
