/*
 * Refreshes the progress bar and time text from the playback service's position. It reposts the
 * progress task every 1000 ms only while the service is playing, so the cycle ends when playback
 * stops.
 */
package com.BelvaRix.AghaniMisrya2017;

/**
 * Updates the progress bar and the time text while playing.
 */  
final class AudioPlayerActivityProgressTask
  implements Runnable
  {
  final Audio66628 player;
  
  /**
   * Create handler instance.
   * @param player the player
   */  
  AudioPlayerActivityProgressTask(Audio66628 player)
    {
    this.player = player;
    }
  
  @Override
  public final void run()
    {
    if (player.service!=null)
      {
      if (player.progressBar!=null)
        {
        int pos = player.service.getPosition();
        // A position of -1 shows "0:00" rather than a formatted value.
        if (pos!=-1)
          {
          player.progressBar.setProgress(pos);
          player.setTimeText(Audio66628.formatTime(pos));
          }
        else
          {
          player.progressBar.setProgress(pos);
          player.setTimeText("0:00");
          }
        if (player.service.isPlaying()) player.progressBar.postDelayed(player.progressTask, 1000L);
        }
      }    
    }
  }
