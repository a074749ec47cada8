package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks of the audio service.
 */
final class NetworkUtils {
    /**
     * Holds static checks only and is never instantiated.
     */
    private NetworkUtils() {
    }

    /**
     * Wi-Fi and Ethernet count as fast; mobile data and no network do not.
     */
    static boolean isFastConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the check below turns into false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Mobile data counts as slow even when connected.
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }
}
