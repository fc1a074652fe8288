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
        activity.cacheServiceBound = true;
        // The cache file name is per activity, e.g. "Audio66637_cache.dat".
        activity.audioCacheService.requestCache("Audio66637_" + "cache.dat");
        Audio66637.getTag();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // Losing the service clears the bound flag and force-closes the cache.
        activity.forceCloseCache();
        Audio66637.getTag();
    }

    private final Audio66637 activity;
}
