package com.app.garvonex.malay;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.app.garvonex.malay";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.10.66";
    public static final int VERSION_CODE = 31066;
}
