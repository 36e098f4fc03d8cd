/*
 * Central values for the SDK: the version, the debug flag, a primary and three secondary hosts for
 * ads and for currency, the request paths, and the adaptor timeout. The mutable fields are read
 * when they are used, so changes must be made before requests are built.
 */
package com.rentavik.lib.util;

/**
 * SDK wide constants. The hosts, the debug flag and the adaptor timeout are not final:
 * {@link ProjectProperties} sets them from the app's rentavik.properties asset.
 */
public final class Constants {

    public static final String SDK_VERSION = "1.0";

    public static boolean IS_DEBUG_MODE = false;

    /** Ad servers, as host or host:port. */
    public static String PRIMARY_HOST = "ads.rentavik.com";
    public static String SECONDARY_HOST1 = "ads1.rentavik.com";
    public static String SECONDARY_HOST2 = "ads2.rentavik.com";
    public static String SECONDARY_HOST3 = "ads3.rentavik.com";

    /** Currency servers, as host or host:port. */
    public static String CURRENCY_PRIMARY_HOST = "currency.rentavik.com";
    public static String CURRENCY_SECONDARY_HOST1 = "currency1.rentavik.com";
    public static String CURRENCY_SECONDARY_HOST2 = "currency2.rentavik.com";
    public static String CURRENCY_SECONDARY_HOST3 = "currency3.rentavik.com";

    /**
     * These are paths, not full urls; the request tasks pair them with a host taken from a
     * provider.
     */
    public static final String SINGLE_AD_URI = "/ad/request";
    public static final String SINGLE_TRACK_URI = "/ad/track";
    public static final String SINGLE_TRACK_CLICK_URI = "/ad/click";
    /** The list of ad servers to use when the known ones fail. */
    public static final String AD_SERVER_URI = "/servers/ad";
    /** The list of currency servers to use when the known ones fail. */
    public static final String CURRENCY_SERVER_LIST = "/servers/currency";
    /**
     * Used by CurrencyRequestTask.
     */
    public static final String CURRENCY_COMMAND_URI = "/currency/command";
    /**
     * Used by TrackDownloadRequest.
     */
    public static final String DOWNLOAD_TRACK_URI = "/track/download";

    /** Adaptor timeout in ms; null means the default. */
    public static String GLOBAL_ADAPTOR_TIMEOUT = null;

    private Constants() {
    }
}
