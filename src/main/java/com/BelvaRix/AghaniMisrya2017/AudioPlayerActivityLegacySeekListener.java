package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

/**
 * Seeks and updates the time text when the user moves the seek bar.
 */
final class AudioPlayerActivityLegacySeekListener
  implements SeekBar.OnSeekBarChangeListener
  {
  final Audio66629 player;
  
  /**
   * Create instance.
   * @param player the associated player
   */
  AudioPlayerActivityLegacySeekListener(final Audio66629 player)
    {
    this.player = player;
    }
  
  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
    // Only user drags seek. Calls with fromUser false, such as setProgress from the progress task,
    // are ignored.
    if (fromUser && player.audioService!=null)
      {
      if (player.isPlayingPlaylist()) player.audioService.seekTo(progress);
      // The time text follows the drag even when another playlist is playing and no seek is made.
      player.setCurrentTime(TimeFormatter.format(progress));
      }
    }

  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar)
    {}

  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar)
    {}  
  }
