package gdg.mtg.mtgdoctor;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "gdg.mtg.mtgdoctor";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "mtgdoctor_paid";
    public static final int VERSION_CODE = 290;
    public static final String VERSION_NAME = "12.1.15";
}
