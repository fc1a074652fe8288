/*
 * Handles the binding to the cache service for Audio66517. On connect it stores the service, marks
 * it started, requests the named cache file and refreshes the UI; on disconnect it clears the flag
 * and the cache state, then refreshes again.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio66517CacheConnection implements ServiceConnection {
  final Audio66517 audio;

  Audio66517CacheConnection(Audio66517 audio) {
    this.audio = audio;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    // The cast assumes the binder is a ServiceBinder; any other binder type throws
    // ClassCastException.
    ServiceBinder serviceBinder = (ServiceBinder) binder;
    audio.cacheService = (AudioCacheService) serviceBinder.getService();
    audio.serviceStarted = true;
    audio.cacheService.requestCache("Audio66517_cache.dat");
    Audio66517.refreshUi();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    audio.serviceStarted = false;
    Audio66517.clearCacheState(audio);
    Audio66517.refreshUi();
  }
}
