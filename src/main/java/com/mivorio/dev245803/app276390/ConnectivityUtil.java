/*
 * Answers three yes/no questions about the device's network, each fetching the active NetworkInfo
 * afresh through one helper, so no result is kept between calls.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network connection, read through the application context that AppInitHelper recorded.
 */
final class ConnectivityUtil {

    private static NetworkInfo activeNetwork() {
        // AppInitHelper.appContext must already be set before any check runs, or this call fails.
        ConnectivityManager cm = (ConnectivityManager) AppInitHelper.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        // getActiveNetworkInfo gives null when no network is active, which counts as unavailable
        // instead of failing.
        return info != null && info.isConnected();
    }

    static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    static boolean isMobileConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
