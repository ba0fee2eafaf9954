/*
 * Reads network state from ConnectivityManager on every call and caches nothing. There is one
 * shared instance per Context. getInstance replaces that instance whenever it is given a different
 * Context object, compared by reference and not by equals.
 */
package com.raltatia.datacollection.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the type of the active network from ConnectivityManager.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;

    private final Context context;

    private NetworkMonitor(Context context) {
        this.context = context;
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        // Reference comparison: two distinct Context objects for the same app still cause a
        // rebuild.
        if (instance == null || instance.context != context) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; both callers turn that into
        // "none" or false.
        return manager.getActiveNetworkInfo();
    }

    /**
     * {type, subtype} of the active network, {-1, -1} with none. Type 0 is mobile.
     */
    public int[] getConnectionTypes() {
        NetworkInfo info = activeNetwork();
        if (info == null) {
            return new int[]{-1, -1};
        }
        return new int[]{info.getType(), info.getSubtype()};
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }
}
