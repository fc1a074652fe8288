package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

/**
 * Toggles the visibility of the current time view.
 */  
final class AudioPlayerActivityLegacyBlinkTask
  implements Runnable
  {
  final Audio66629 player;
  
  /**
   * Create handler instance.
   * @param player the player
   */  
  AudioPlayerActivityLegacyBlinkTask(Audio66629 player)
    {
    this.player = player;
    }
  
  @Override
  public final void run()
    {
    // Without an indicator view the run does nothing, and the flag does not flip.
    if (player.timeCurrentView==null) return;
    // The flag is applied first and then inverted, so each run shows the state the flag held
    // before the call.
    if (player.updatePendingProgress) player.timeCurrentView.setVisibility(View.VISIBLE);
    else player.timeCurrentView.setVisibility(View.INVISIBLE);
    player.updatePendingProgress = !player.updatePendingProgress;    
    }  
  }
