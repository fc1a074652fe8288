/*
 * Connects an Audio66641 activity to the audio cache service. On connect it stores the service and
 * sets cacheServiceBound, requests a cache file, and runs syncCache.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {

    CacheServiceConnectionAlt2(Audio66641 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) (((ServiceBinder) service).getService());
        activity.cacheServiceBound = true;
        // The literals join to "Audio66641_cache.dat", a file name tied to this activity class.
        activity.audioCacheService.requestCache("Audio66641_" + "cache.dat");
        activity.syncCache();
        Audio66641.isEnabled();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // Losing the service clears the bound flag and drops the service reference.
        activity.audioCacheService = null;
        Audio66641.isEnabled();
    }

    private final Audio66641 activity;
}
