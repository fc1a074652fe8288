package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position.
 */  
final class AudioPlayerActivityScrollTask
  implements Runnable
  {
  final Audio66628 player;
  final ScrollView scrollView;

  /**
   * Create instance.
   * @param player the player
   * @param scrollView the scroll view
   */  
  AudioPlayerActivityScrollTask(Audio66628 player, ScrollView scrollView)
    {
    this.player = player;
    this.scrollView = scrollView;
    }
  
  @Override
  public final void run()
    {
    // scrollPosition is read when the task runs, not when it is created; the x offset is always 0.
    scrollView.scrollTo(0, player.scrollPosition);
    }  
  }
