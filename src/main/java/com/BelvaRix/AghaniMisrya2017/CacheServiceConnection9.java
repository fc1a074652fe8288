/*
 * Connects an Audio66637 activity to the audio cache service. On connect it stores the service and
 * sets serviceReady, requests a cache file, and runs the activity's syncCache.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {

    CacheServiceConnection9(Audio66637 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) (((ServiceBinder) service).getService());
        activity.serviceReady = true;
        // The two literals join to "Audio66637_cache.dat", a file name tied to this activity
        // class.
        activity.audioCacheService.requestCache("Audio66637_" + "cache.dat");
        activity.syncCache();
        Audio66637.isInitialized();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceReady = false;
        // Losing the service clears the bound flag and drops the service reference.
        activity.audioCacheService = null;
        Audio66637.isInitialized();
    }

    private final Audio66637 activity;
}
