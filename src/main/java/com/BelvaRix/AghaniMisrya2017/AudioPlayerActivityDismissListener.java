package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */  
final class AudioPlayerActivityDismissListener
  implements DialogInterface.OnCancelListener
  {
  final Audio66629 player;
  
  /**
   * Create instance.
   * @param player the player
   */  
  AudioPlayerActivityDismissListener(Audio66629 player)
    {
    this.player = player;
    }
  
  @Override
  public final void onCancel(DialogInterface dialog)
    {
    // Cancelling the dialog clears the flag, so the dialog is no longer counted as showing.
    player.showingTrackInfo = false;
    }  
  }
