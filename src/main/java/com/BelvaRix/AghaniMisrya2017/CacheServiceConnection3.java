package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio66515 activity;

    CacheServiceConnection3(Audio66515 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName cn, IBinder binder) {
        // Binding loads the cache from the fixed file Audio66515_cache.dat. unusedFlag tracks
        // whether the cache service is connected.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.unusedFlag = true;
        this.activity.audioCacheService.requestCache("Audio66515_cache.dat");
        Audio66515.getCurrentPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName cn) {
        this.activity.unusedFlag = false;
        Audio66515.onCacheDisconnected(this.activity);
        Audio66515.getCurrentPosition();
    }
}
