/*
 * Static network checks that use the application context stored by init. Until init runs,
 * activeNetwork yields null and both checks return false.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network checks for the cache: connected at all, and connected through Wi-Fi. */
final class ConnectivityHelper {
    private static Context context;

    private ConnectivityHelper() {
    }

    static void init(Context ctx) {
        // Keeping the application context, rather than the caller's, stops the static field from
        // holding an activity or service.
        context = ctx.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    static boolean isOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // Only the active network counts: Wi-Fi that is not the active network reports false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
