package com.soldelia.radiotailandia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.soldelia.radiotailandia";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "radiotailandia";
    public static final int VERSION_CODE = 136;
    public static final String VERSION_NAME = "4.46";
}
