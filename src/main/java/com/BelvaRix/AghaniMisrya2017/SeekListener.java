/*
 * Reacts only to user drags of the seek bar on an Audio66622 screen, and only once audioService is
 * set; progress changes made in code are ignored.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
  final Audio66622 audio;
  
  SeekListener(Audio66622 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser && this.audio.audioService != null) {
      // The service seeks only when playing from the list, but the time label follows the drag in
      // either case.
      if (this.audio.isPlayingFromList())
        this.audio.audioService.seekTo(progress); 
      this.audio.setCurrentTime(TimeFormatter.format(progress));
    } 
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
