package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

/**
 * Toggles the visibility of the indicator view.
 */  
final class AudioPlayerActivityBlinkTask
  implements Runnable
  {
  final Audio66628 player;
  
  /**
   * Create handler instance.
   * @param player the player
   */  
  AudioPlayerActivityBlinkTask(Audio66628 player)
    {
    this.player = player;
    }
  
  @Override
  public final void run()
    {
    // Without an indicator view the run does nothing, and the flag does not flip.
    if (player.indicatorView==null) return;
    // The flag is applied first and then inverted, so each run shows the state the flag held
    // before the call.
    if (player.indicatorVisible) player.indicatorView.setVisibility(View.VISIBLE);
    else player.indicatorView.setVisibility(View.INVISIBLE);
    player.indicatorVisible = !player.indicatorVisible;    
    }  
  }
