package com.selnolix.MultiScreenAbroad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.selnolix.MultiScreenAbroad";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "selnolix";
    public static final int VERSION_CODE = 10292;
    public static final String VERSION_NAME = "2.0.04";
}
