/*
 * Shared string constants: two server base addresses, one of which VellalinControl picks from a
 * debug resource flag, plus a version string and fixed prefix and contact values.
 */
package com.vellalin.common;

public class Constants {
    public static final String BASE_URL_TEST = "http://test.sdk.example:8080";
    public static final String BASE_URL_ACTION = "https://app.sdk.example:8080";
    public static final String VELLALIN_SDK_VERSION = "4.0";
    public static final String MG_PREFIX_STR = "mg_prefix_";
    public static final String SERVER_PHONE = "0000-00000000";
    public static final String SERVER_QQ = "100000000";
}
