package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Audio66376 player;

    // Constructor

    CacheServiceConnection2(final Audio66376 player) {
        this.player = player;
    }

    // Connected

    @Override
    public final void onServiceConnected(final ComponentName classname, final IBinder service) {
        // Get service binder and retrieve the service object
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // Flag the service as being bound
        player.cacheBound = true;
        // This player's cache state is requested under its own file name as soon as the service is
        // available, then a cache sync pass starts.
        player.audioCacheService.requestCache("Audio66376_cache.dat");
        player.syncCache();
        Audio66376.isInitialized();
    }

    // Disconnected

    @Override
    public final void onServiceDisconnected(final ComponentName classname) {
        player.cacheBound = false;
        // Losing the cache service also drops the cache state the player shows.
        player.audioCacheService = null;
        Audio66376.isInitialized();
    }
}
