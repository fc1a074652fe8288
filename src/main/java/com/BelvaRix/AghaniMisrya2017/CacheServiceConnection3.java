package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio66515 activity;

    CacheServiceConnection3(Audio66515 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName cn, IBinder binder) {
        // Binding loads the cache from the fixed file Audio66515_cache.dat, then starts a cache
        // refresh pass. cacheServiceBound tracks whether the cache service is connected.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.requestCache("Audio66515_cache.dat");
        this.activity.syncCache();
        Audio66515.isAutoStart();
    }

    @Override
    public final void onServiceDisconnected(ComponentName cn) {
        this.activity.cacheServiceBound = false;
        this.activity.audioCacheService = null;
        Audio66515.isAutoStart();
    }
}
