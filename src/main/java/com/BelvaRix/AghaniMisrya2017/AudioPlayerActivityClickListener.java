package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog button is clicked.
 */  
final class AudioPlayerActivityClickListener
  implements DialogInterface.OnClickListener
  {
  final Audio66629 player;
  
  /**
   * Create instance.
   * @param player the player
   */  
  AudioPlayerActivityClickListener(Audio66629 player)
    {
    this.player = player;
    }
  
  @Override
  public final void onClick(DialogInterface dialog, int id)
    {
    // Any button clears the flag; the id is not checked.
    player.showingTrackInfo = false;
    }  
  }
