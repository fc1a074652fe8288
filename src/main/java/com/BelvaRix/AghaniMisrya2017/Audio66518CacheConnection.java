/*
 * Handles the binding to the cache service for Audio66518. Connecting stores the service, marks it
 * started, requests this screen's cache file and syncs the cache; disconnecting clears the started
 * flag and the service reference.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio66518CacheConnection implements ServiceConnection {
  final Audio66518 audio;

  Audio66518CacheConnection(Audio66518 audio) {
    this.audio = audio;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    ServiceBinder serviceBinder = (ServiceBinder) binder;
    audio.cacheService = (AudioCacheService) serviceBinder.getService();
    audio.serviceStarted = true;
    audio.cacheService.requestCache("Audio66518_cache.dat");
    audio.syncCache();
    Audio66518.isLogEnabled();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    audio.serviceStarted = false;
    // Because the reference is nulled on disconnect, later code must check cacheService for null
    // before using it.
    audio.cacheService = null;
    Audio66518.isLogEnabled();
  }
}
