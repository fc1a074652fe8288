/*
 * Keeps Audio66528 in step with its cache service binding. On connect it takes the
 * AudioCacheService from the ServiceBinder, marks it bound and loads the screen's own cache file.
 * On disconnect it clears the flag and resets the screen's cache state.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio66528 screen;

    CacheServiceConnection6(Audio66528 audio66528) {
        screen = audio66528;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Both casts throw ClassCastException unless the binder is a ServiceBinder wrapping an
        // AudioCacheService.
        screen.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        screen.cacheServiceBound = true;
        screen.cacheService.loadCache("Audio66528_cache.dat");
        Audio66528.getLastIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        screen.cacheServiceBound = false;
        screen.clearCacheState();
        Audio66528.getLastIndex();
    }
}
