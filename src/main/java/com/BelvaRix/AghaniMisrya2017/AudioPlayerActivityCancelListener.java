package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

/**
 * Cancels a pending track info task when the dialog is cancelled.
 */  
final class AudioPlayerActivityCancelListener
  implements DialogInterface.OnCancelListener
  {
  final Audio66629 player;
  
  /**
   * Create instance.
   * @param player the player
   */  
  AudioPlayerActivityCancelListener(Audio66629 player)
    {
    this.player = player;
    }
  
  @Override
  public final void onCancel(DialogInterface dialog)
    {
    // With no pending task, cancelling the dialog has no effect.
    if (player.trackInfoTask!=null)
      {      
      // The task is cancelled before the request is finished and its reference cleared.
      player.trackInfoTask.cancel(true);
      player.pendingItem = null;
      player.trackInfoTask = null;
      player.removeDialog(3);
      }    
    }  
  }
