package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio66521 activity;

    CacheServiceConnection5(final Audio66521 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.bound = true;
        // The file name is tied to this activity class, so each activity passes its own.
        activity.audioCacheService.requestCache("Audio66521_cache.dat");
        Audio66521.currentIndex();
    }

    // This is called when the connection with the service has been
    // unexpectedly disconnected -- that is, its process crashed.
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.bound = false;
        // Stops the sync task so it does not keep working against the lost service. The service
        // field is left set.
        activity.stopCacheSyncTask();
        Audio66521.currentIndex();
    }
}
