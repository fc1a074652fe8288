package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
    final Audio66522 activity;

    CacheServiceConnectionB(final Audio66522 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.bound = true;
        // The file name is tied to this activity class, so each activity passes its own.
        activity.audioCacheService.requestCache("Audio66522_cache.dat");
        activity.syncCache();
        Audio66522.isFirstLaunch();
    }

    // This is called when the connection with the service has been
    // unexpectedly disconnected -- that is, its process crashed.
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.bound = false;
        // Drops the cache service reference once its connection is lost.
        activity.audioCacheService = null;
        Audio66522.isFirstLaunch();
    }
}
