/*
 * Binds the audio cache service to its owning Audio65552. On connect it stores the service, raises
 * downloadFlag, requests the cache file and syncs; on disconnect it clears both.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio65552 owner;

    CacheServiceConnection(Audio65552 audio65552) {
        this.owner = audio65552;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder or the cast throws. The field is set first because
        // requestCache is then called through it.
        this.owner.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.owner.downloadFlag = true;
        this.owner.audioCacheService.requestCache("Audio65552_cache.dat");
        this.owner.syncCache();
        Audio65552.isFirstLaunch();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.owner.downloadFlag = false;
        this.owner.audioCacheService = null;
        Audio65552.isFirstLaunch();
    }
}
