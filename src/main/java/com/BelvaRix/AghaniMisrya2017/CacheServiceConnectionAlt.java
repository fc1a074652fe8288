package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {

    final Audio66583 player;

    CacheServiceConnectionAlt(Audio66583 paramAudio) {
        this.player = paramAudio;
    }

    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        // The cache file is loaded on every connect. The name includes the activity, so each
        // activity keeps its own cache data.
        this.player.cacheService = ((AudioCacheService) ((ServiceBinder) paramIBinder).getService());
        this.player.audioFlag = true;
        this.player.cacheService.requestCache("Audio66583_cache.dat");
        Audio66583.access$4800();
    }

    /**
     * Disconnect clears audioFlag and calls access$7800. cacheService is not set to null here.
     */
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        this.player.audioFlag = false;
        Audio66583.access$7800(this.player);
        Audio66583.access$4800();
    }
}
