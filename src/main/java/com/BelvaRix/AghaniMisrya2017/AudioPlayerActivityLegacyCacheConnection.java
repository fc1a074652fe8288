package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio66629 cache service connection handler.
 */
final class AudioPlayerActivityLegacyCacheConnection
  implements ServiceConnection
  {
  final Audio66629 player;
  
  /**
   * Create instance.
   * @param player the player
   */
  AudioPlayerActivityLegacyCacheConnection(Audio66629 player)
    {
    this.player = player;
    }
    
  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder)
    {
    // The cache file name is tied to this player class, so this player and Audio66628 ask for
    // different cache files.
    player.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    player.ready = true;
    player.audioCacheService.requestCache("Audio66629_cache.dat");
    player.syncCache();
    }

  @Override
  public final void onServiceDisconnected(ComponentName className)
    {
    // On disconnect the ready flag and the cache service reference are cleared.
    player.ready = false;
    player.audioCacheService = null;
    }  
  }
