/*
 * Wraps utilcode's NetworkUtils. getNetworkType converts the library's enum value to this enum by
 * constant name, and the other two calls pass straight through to the library.
 */
package com.pf.devops.common.utils;

/**
 * The device's network as the devops SDK reports it, read through utilcode.
 */
public class NetworkUtils {

    public enum NetworkType {
        /**
         * Conversion goes by name through valueOf, so a library constant with no same-named
         * constant here makes getNetworkType throw IllegalArgumentException.
         */
        NETWORK_ETHERNET("ethernet"), NETWORK_WIFI("wifi"), NETWORK_5G("5G"), NETWORK_4G("4G"), NETWORK_3G("3G"),
        NETWORK_2G("2G"), NETWORK_UNKNOWN("unknown"), NETWORK_NO("none");

        private final String name;

        NetworkType(String name) {
            this.name = name;
        }

        /**
         * A short label for reports; for example, NETWORK_5G gives "5G" and NETWORK_NO gives
         * "none".
         */
        public String getName() {
            return name;
        }
    }

    public static NetworkType getNetworkType() {
        return NetworkType.valueOf(com.blankj.utilcode.util.NetworkUtils.getNetworkType().name());
    }

    public static String getNetworkOperatorName() {
        return com.blankj.utilcode.util.NetworkUtils.getNetworkOperatorName();
    }

    public static boolean isConnected() {
        return com.blankj.utilcode.util.NetworkUtils.isConnected();
    }
}
