package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the cache service reference, and serviceBound tracks whether it is connected.
 */
final class CacheServiceConnection8 implements ServiceConnection {
  final Audio66623 audio;
  
  CacheServiceConnection8(Audio66623 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    this.audio.serviceBound = true;
    // Asks the service to load the cache stored under this file name as soon as it connects, then
    // starts a cache sync pass.
    this.audio.audioCacheService.requestCache("Audio66623_cache.dat");
    this.audio.syncCache();
    Audio66623.isNewTheme();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.audio.serviceBound = false;
    // The cache service reference is cleared after serviceBound has gone false.
    this.audio.audioCacheService = null;
    Audio66623.isNewTheme();
  }
}
