package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

    final Audio66582 player;

    CacheServiceConnection7(Audio66582 paramAudio) {
        this.player = paramAudio;
    }

    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        // The cache file is loaded on every connect. The name includes the activity, so each
        // activity keeps its own cache data.
        this.player.cacheService = ((AudioCacheService) ((ServiceBinder) paramIBinder).getService());
        this.player.unusedFlag = true;
        this.player.cacheService.requestCache("Audio66582_cache.dat");
        this.player.syncCache();
        Audio66582.isNowPlayingTracked();
    }

    /**
     * Disconnect clears unusedFlag and the cacheService reference.
     */
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        this.player.unusedFlag = false;
        this.player.cacheService = null;
        Audio66582.isNowPlayingTracked();
    }
}
