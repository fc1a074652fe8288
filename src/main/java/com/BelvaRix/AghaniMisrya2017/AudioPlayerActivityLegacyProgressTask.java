/*
 * Refreshes the seek bar and elapsed-time text from the playback service's position. While the
 * service is playing, it reposts the progress task one second later, so the updates stop once
 * playback halts.
 */
package com.BelvaRix.AghaniMisrya2017;

/**
 * Updates the progress bar and the time text while playing.
 */  
final class AudioPlayerActivityLegacyProgressTask
  implements Runnable
  {
  final Audio66629 player;
  
  /**
   * Create handler instance.
   * @param player the player
   */  
  AudioPlayerActivityLegacyProgressTask(Audio66629 player)
    {
    this.player = player;
    }
  
  @Override
  public final void run()
    {
    if (player.audioService!=null)
      {
      if (player.seekBar!=null)
        {
        int pos = player.audioService.getPosition();
        // A position of -1 shows "0:00" instead of a formatted time.
        if (pos!=-1)
          {
          player.seekBar.setProgress(pos);
          player.setCurrentTime(TimeFormatter.format(pos));
          }
        else
          {
          player.seekBar.setProgress(pos);
          player.setCurrentTime("0:00");
          }
        if (player.audioService.isPlaying()) player.seekBar.postDelayed(player.progressTask, 1000L);
        }
      }    
    }
  }
