/*
 * Reacts when the user drags the seek bar. The time label always follows the thumb, but the
 * service seeks only while the playlist is playing; changes made by code are ignored.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
  final Audio66518 audio;

  SeekBarListener2(Audio66518 audio) {
    this.audio = audio;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Calls to setProgress from code arrive with fromUser false and are skipped, and a bound
    // service is required.
    if (fromUser && audio.audioService != null) {
      if (audio.isPlayingPlaylist()) {
        audio.audioService.seekTo(progress);
      }
      audio.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
