/*
 * Connects an Audio66582 screen to AudioCacheService. On connect it stores the service, sets
 * unusedFlag, asks for the cache file Audio66582_cache.dat, then runs syncCache.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

    final Audio66582 player;

    CacheServiceConnection7(Audio66582 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.player.cacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        this.player.unusedFlag = true;
        this.player.cacheService.requestCache("Audio66582_cache.dat");
        this.player.syncCache();
        Audio66582.isNowPlayingTracked();
    }

    /**
     * Disconnect clears unusedFlag and the cacheService reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        this.player.unusedFlag = false;
        // After disconnect cacheService is null, so readers must test it first, as
        // CacheSyncTaskAlt does before touching it.
        this.player.cacheService = null;
        Audio66582.isNowPlayingTracked();
    }
}
