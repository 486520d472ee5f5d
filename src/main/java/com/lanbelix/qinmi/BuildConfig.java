package com.lanbelix.qinmi;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lanbelix.qinmi";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "QQ";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "2.5.0";
}
