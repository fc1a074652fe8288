package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

/**
 * Reports that the track info could not be loaded.
 */  
final class AudioPlayerActivityInfoErrorTask
  implements Runnable
  {
  final Audio66629 player;
  
  /**
   * Create a handler instance.
   * @param player the player
   */  
  AudioPlayerActivityInfoErrorTask(Audio66629 player)
    {
    this.player = player;
    }
  
  @Override
  public final void run()
    {
    // Only dialog 3 is removed. The track info fields and the showing flag are left unchanged.
    player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();        
    }  
  }
