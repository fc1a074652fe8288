/*
 * Connects an Audio66583 screen to AudioCacheService. On connect it keeps the service, sets
 * audioFlag, requests the cache file Audio66583_cache.dat, and then calls syncCache.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {

    final Audio66583 player;

    CacheServiceConnectionAlt(Audio66583 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.player.cacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        this.player.audioFlag = true;
        this.player.cacheService.requestCache("Audio66583_cache.dat");
        this.player.syncCache();
        Audio66583.isFlagSet();
    }

    /**
     * Disconnect clears audioFlag and the cacheService reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        this.player.audioFlag = false;
        // Once disconnected, cacheService is null, so any later use on the screen has to test it
        // first.
        this.player.cacheService = null;
        Audio66583.isFlagSet();
    }
}
