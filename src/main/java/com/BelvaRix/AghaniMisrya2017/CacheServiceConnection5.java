package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio66501 activity;

    CacheServiceConnection5(final Audio66501 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.playbackRequested = true;
        // The file name is tied to this activity class, so each activity passes its own.
        activity.audioCacheService.requestCache("Audio66501_cache.dat");
        activity.syncCache();
        Audio66501.isFirstLaunch();
    }

    // This is called when the connection with the service has been
    // unexpectedly disconnected -- that is, its process crashed.
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.playbackRequested = false;
        // The lost service is dropped, so nothing keeps working against it.
        activity.audioCacheService = null;
        Audio66501.isFirstLaunch();
    }
}
