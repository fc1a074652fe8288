package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the cache service reference, and audioFlag tracks whether it is connected.
 */
final class CacheServiceConnection8 implements ServiceConnection {
  final Audio66622 audio;
  
  CacheServiceConnection8(Audio66622 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    this.audio.audioFlag = true;
    // Asks the service to load the cache stored under this file name as soon as it connects.
    this.audio.cacheService.requestCache("Audio66622_cache.dat");
    Audio66622.access$4800();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.audio.audioFlag = false;
    // access$7800 runs after audioFlag has gone false.
    Audio66622.access$7800(this.audio);
    Audio66622.access$4800();
  }
}
